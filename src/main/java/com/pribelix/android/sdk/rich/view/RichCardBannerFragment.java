/*
 * Shows the banner's current rich message, or a no-content text, inside a LinearLayout built in
 * onCreateView. While resumed, the fragment listens for RichCardBannerManager's
 * NEW_MESSAGE_BROADCAST and rebuilds its content on every broadcast and on resume. It reports
 * resume and pause to the manager, which counts visible banners. The optional
 * RichCardBannerHandler gets willDisplayBanner and bannerDidDisplay once per visible period,
 * because bannerDisplayed suppresses repeats until onStop clears it. Tapping a banner opens either
 * the detail or the grid activity set in RichCardBannerOptions.
 */
package com.pribelix.android.sdk.rich.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;

/**
 * Displays rich card banners.
 */
@TargetApi(11)
public class RichCardBannerFragment extends Fragment {

    /**
     * True once the first render since the last onStop has happened (set only when a handler is
     * present in the message branch); reset in onStop so the next start notifies the handler
     * again.
     */
    private boolean bannerDisplayed = false;
    private BroadcastReceiver bannerChangedReceiver;
    /**
     * Set in onAttach and also passed to RichCardBannerManager.getInstance, which only uses it
     * when the singleton is first created.
     */
    private Activity currentActvity;
    private RichCardBannerHandler richCardBannerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment so the same receiver object can be registered in onResume and
        // unregistered in onPause.
        bannerChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bannerHasUpdated();
            }
        };
    }

    @Override
    @TargetApi(11)
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(RichCardBannerManager.NEW_MESSAGE_BROADCAST);
        getActivity().registerReceiver(bannerChangedReceiver, filter);

        // Done before bannerHasUpdated so the manager's banner count includes this fragment before
        // the first render. The first resumed fragment makes the manager start listening for
        // reload triggers.
        RichCardBannerManager.getInstance(currentActvity).fragmentResume();

        // Renders at once instead of waiting for the next broadcast, which may be a full rotation
        // interval away.
        bannerHasUpdated();
    }

    @Override
    @TargetApi(11)
    public void onPause() {
        super.onPause();

        // Decrements the manager's banner count; at zero the manager stops listening for reload
        // triggers and its timer stops advancing messages.
        RichCardBannerManager.getInstance(currentActvity).fragmentPause();

        // Unregister the receiver, ignoring any failure
        try {
            getActivity().unregisterReceiver(bannerChangedReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout container_view = new LinearLayout(inflater.getContext());
        // Adding and removing the banner views in this container is animated by a default
        // LayoutTransition.
        if (Build.VERSION.SDK_INT >= 11) {
            LayoutTransition lt = new LayoutTransition();
            container_view.setLayoutTransition(lt);
        }
        container_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return container_view;
    }

    @Override
    @TargetApi(11)
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        bannerDisplayed = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        currentActvity = activity;
    }

    public void setRichCardBannerHandler(RichCardBannerHandler richCardBannerHandler) {
        this.richCardBannerHandler = richCardBannerHandler;
    }

    @TargetApi(11)
    private void bannerHasUpdated() {

        // The fragment's root view is the LinearLayout returned by onCreateView.
        LinearLayout layout = (LinearLayout) getView();
        Context context = getActivity();

        // This stays false until a load has returned an empty result. With nothing loaded yet, the
        // else branch runs and getCurrentMessage's null leaves the view unchanged.
        if (RichCardBannerManager.getInstance(currentActvity).isNoMessages()) {

            // Display no messages view

            if ( !bannerDisplayed && richCardBannerHandler!=null) {
                richCardBannerHandler.willDisplayBanner();
            }



            layout.removeAllViewsInLayout();

            // No Messages, so configure item

            final TextView noMessages = new TextView(context);
            // Same height as a message banner: bannerHeight is in dp and is converted to pixels
            // for this device.
            noMessages.setHeight(ScalingUtilities.dpToPx(RichCardBannerOptions.bannerHeight, context));
            noMessages.setBackgroundColor(Color.parseColor("#FFFFFF"));
            noMessages.setTextSize(RichCardBannerOptions.bannerTextFontSize);
            noMessages.setTextColor(Color.parseColor("#000000"));
            noMessages.setText(RichCardBannerOptions.noContentText);
            layout.addView(noMessages);

            if ( !bannerDisplayed && richCardBannerHandler!=null) {
                richCardBannerHandler.bannerDidDisplay();
                bannerDisplayed = true;
            }

            // Set even without a handler, so once the empty view is shown the callbacks are
            // skipped until onStop.
            bannerDisplayed = true;

        } else {

            RichMessage richMessage = RichCardBannerManager.getInstance(currentActvity).getCurrentMessage();

            if (richMessage != null) {

                // Built before the null check on layout; it is only added when the fragment has a
                // view.
                RichBannerItem item = new RichBannerItem(context, layout, richMessage);

                if (layout != null) {

                    // Clear out any messages that are already displayed

                    layout.removeAllViewsInLayout();

                    // Both callbacks fire only on the first render since onStart or the last
                    // onStop; later rotations replace the view without notifying the handler.
                    if ( !bannerDisplayed && richCardBannerHandler!=null) {
                        richCardBannerHandler.willDisplayBanner();
                    }

                    layout.addView(item);

                    if ( !bannerDisplayed && richCardBannerHandler!=null) {
                        richCardBannerHandler.bannerDidDisplay();
                        bannerDisplayed = true;
                    }

                }
            }
        }

    }

    /**
     * One banner row: a picture area and a bold subject line side by side. It is coloured from the
     * message with white and black fallbacks, and clicking it opens the message.
     */
    class RichBannerItem extends LinearLayout {

        String subject;

        public RichBannerItem(final Context context, LinearLayout layout, final RichMessage richMessage) {
            super(context);

            // For example, if dpToPx gives 120 px here, the row is 120 px high and the auto-scaled
            // image box is 110 px high.
            int scalledBannerHeight = ScalingUtilities.dpToPx(RichCardBannerOptions.bannerHeight, context);

            // Set Card default background colour in case the colour value in the data messed up
            int backgroundColour = Color.parseColor("#ffffff");

            try {
                // Any exception from parsing the message's colour, such as a malformed string,
                // keeps the white default; the foreground below falls back to black the same way.
                backgroundColour = Color.parseColor(richMessage.getCardBackgroundColour());
            } catch (Exception e) {
            }

            // Set Card Default foreground colour in case the colour value in the data messed up
            int foregroundColor = Color.parseColor("#000000");

            try {
                foregroundColor = Color.parseColor(richMessage.getCardForegroundColour());
            } catch (Exception e) {
            }

            // Save Subject Line
            subject = richMessage.getSubjectLine();

            // Setup click listener
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;

                    // Only the detail activity receives a SOURCE_VIEW extra; both targets receive
                    // the local database id and the message id.
                    if(RichCardBannerOptions.forwardToDetail) {
                        intent = new Intent(context, RichCardBannerOptions.richDetailActivity);
                        intent.putExtra("SOURCE_VIEW", "Ticker View");
                    } else {
                        intent = new Intent(context, RichCardBannerOptions.richGridActivity);
                    }

                    intent.putExtra("MESSAGE_DB_ID", richMessage.getLocalDbId());
                    intent.putExtra("MESSAGE_ID", richMessage.getMessageId());
                    // Started from the attached activity rather than from the item's own context.
                    currentActvity.startActivity(intent);
                }
            });

            // Configure layout defaults
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, scalledBannerHeight));
            setBackgroundColor(backgroundColour);
            setOrientation(LinearLayout.HORIZONTAL);

            // Setup the image
            LinearLayout imageLayout = new LinearLayout(context);
            // The weights 1.8 and 1.0 divide the row between the picture area and the text area.
            LayoutParams il = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.8f);
            imageLayout.setLayoutParams(il);
            imageLayout.setGravity(Gravity.CENTER);
            addView(imageLayout);

            // Create and add to layout
            ImageView thumb = new ImageView(context);
            thumb.setBackgroundColor(backgroundColour);
            imageLayout.addView(thumb);
            thumb.setPadding(0, 0, 10, 0);

            // Load the image
            if (richMessage.getCardImageUrl() != null && !"".equals(richMessage.getCardImageUrl())) {

                // Get Image from local storage
                RichMessageUtility richMessageUtil = new RichMessageUtility(context);
                // Only an image already stored locally, for example by the preload step, is shown.
                // Nothing is downloaded here, so a missing image leaves the thumbnail empty.
                Bitmap image = richMessageUtil.getImageForMessage(richMessage);

                // Use image if available
                if (image != null) {

                    Display display = currentActvity.getWindowManager().getDefaultDisplay();
                    Point displaySize = ScalingUtilities.getDisplaySize(display);

                    if (RichCardBannerOptions.autoScaleImage) {
                        // Auto scaling fits the image into a third of the screen width and the
                        // banner height, each minus 10 px. On a 1080 px wide display with a 120 px
                        // banner, the box is 350 by 110 px.
                        image = ScalingUtilities.createScaledBitmap(image, (displaySize.x / 3) - 10, scalledBannerHeight - 10, ScalingUtilities.ScalingLogic.FIT);
                    } else {
                        // Otherwise the bannerImageWidth and bannerImageHeight options, in dp, set
                        // the box the image is fitted into.
                        image = ScalingUtilities.createScaledBitmap(image, ScalingUtilities.dpToPx(RichCardBannerOptions.bannerImageWidth, context), ScalingUtilities.dpToPx(RichCardBannerOptions.bannerImageHeight, context), ScalingUtilities.ScalingLogic.FIT);
                    }

                    thumb.setImageBitmap(image);

                }
            }

            // Setup the subject line text
            LinearLayout textLayout = new LinearLayout(context);
            LayoutParams tl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            textLayout.setLayoutParams(tl);
            textLayout.setVerticalGravity(Gravity.CENTER);
            textLayout.setHorizontalGravity(Gravity.START);
            addView(textLayout);

            // Display Text
            TextView subjectText = new TextView(context);
            textLayout.addView(subjectText);
            subjectText.setPadding(10, 0, 0, 0);
            subjectText.setText(richMessage.getSubjectLine());
            subjectText.setBackgroundColor(backgroundColour);
            subjectText.setTextColor(foregroundColor);
            // The font size option is taken as sp, so it follows the user's text-size setting.
            subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, RichCardBannerOptions.bannerTextFontSize);
            subjectText.setTypeface(null, Typeface.BOLD);

        }

        /**
         * Shows only the subject line saved in the constructor.
         */
        @Override
        public String toString() {
            return "RichBannerItem{" +
                    "subject='" + subject + '\'' +
                    '}';
        }
    }
}
