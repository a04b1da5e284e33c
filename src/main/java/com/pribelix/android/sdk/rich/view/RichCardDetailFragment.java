package com.pribelix.android.sdk.rich.view;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;

/**
 * Fragment used to display the detail of a rich card message.
 */
public class RichCardDetailFragment extends Fragment {

    @TargetApi(11)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read the Content ID
        Intent intent = getActivity().getIntent();
        // -1 stands for a missing extra; the id is read from the host activity's intent, so that
        // activity must have been launched with it.
        int messageDbId = intent.getIntExtra("MESSAGE_DB_ID", -1);
        String view = intent.getStringExtra("SOURCE_VIEW");

        // Load Message
        RichMessageUtility messageUtility = new RichMessageUtility(getActivity());
        RichMessage toDisplay = messageUtility.getMessageForDisplay(messageDbId);

        // If toDisplay == null, we are pretty much stuck
        LinearLayout cardView = null;
        // Opening the message is recorded before the view is built, using the source view name,
        // which may be null.
        if(toDisplay != null) {

            // Open the message
            messageUtility.openMessage(view, toDisplay);

            // Build content view from detail utils
            cardView = new RichCardDetailUtils().buildGridCardView(getActivity(), toDisplay);

        } else {
            Logger.e("No rich message found for id: " + messageDbId);
        }

        // Returns null when the message is missing, so the fragment has no view.
        return cardView;
    }
}
