package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

/**
 * Displays the rich cards in a grid view to the user. The user must interact with that grid view
 * to reach the detail view of the rich card.
 */
public class RichCardGridActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The grid is told to open RichCardDetailActivity when a card is chosen.
        GridView gridView = new RichCardGridUtils().buildCardGridView(this, RichCardDetailActivity.class);

        // Set the view
        setContentView(gridView);
    }

}
