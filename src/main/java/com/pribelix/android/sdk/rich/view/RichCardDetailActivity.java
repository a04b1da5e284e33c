package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;

/**
 * Activity used to display the detail for a rich card to the user.
 */
public class RichCardDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the Content ID
        Intent intent = getIntent();
        // -1 is passed on when the extra is missing, leaving the lookup to return no message.
        int messageDbId = intent.getIntExtra("MESSAGE_DB_ID", -1);
        String view = intent.getStringExtra("SOURCE_VIEW");

        // Load Message
        RichMessageUtility messageUtility = new RichMessageUtility(this);
        RichMessage toDisplay = messageUtility.getMessageForDisplay(messageDbId);

        // If toDisplay == null, we are pretty much stuck
        if(toDisplay != null) {

            // Open the message
            messageUtility.openMessage(view, toDisplay);

            // Build content view from detail utils
            LinearLayout cardView = new RichCardDetailUtils().buildGridCardView(this, toDisplay);

            // Set the view
            setContentView(cardView);
        }
    }
}
