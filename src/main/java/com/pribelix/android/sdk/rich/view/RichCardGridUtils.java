/*
 * Builds a grid of message cards that first shows a single spinner cell, then asks for messages in
 * the background and swaps in either one "no content" cell or a card per message. All sizes and
 * colours come from static RichCardGridOptions fields: either fixed pixel values or, when
 * autoLayoutGrid is set, fractions of the display size. applyGridLayout and CardGridAdapter both
 * read gridColumns and autoLayoutGrid, so the grid spacing and the card size must be changed
 * together. Each card is a Button coloured from its message. It loads its image on a background
 * task and, when clicked, opens the given detail activity with the message ids.
 */
package com.pribelix.android.sdk.rich.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;
import com.pribelix.android.sdk.rich.RichMessagesResponseHandler;

import java.util.List;

/**
 * These Grid View utility methods can be used to build a Grid View of Rich Cards.
 *
 */
public class RichCardGridUtils {

    /**
     * This method will create a grid of cards based on the current set of messages.
     *
     * @param context Activity context
     * @param detailActivity The class of the detail activity to be launched on clicking a card
     * @return Grid view object.
     */
    public GridView buildCardGridView(final Activity context, final Class detailActivity) {
        final GridView gridView = new GridView(context);
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // Color.parseColor throws IllegalArgumentException when the option is not a recognised
        // colour string, so a bad gridBackgroundColour fails the whole build.
        gridView.setBackgroundColor(Color.parseColor(RichCardGridOptions.gridBackgroundColour));
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // set the loading adapter in the meantime...
        LoadingAdapter loadingAdapter = new LoadingAdapter(context);
        // The spinner adapter is set before the request starts, so the grid is never empty while
        // waiting; the response handler later replaces this adapter.
        gridView.setAdapter(loadingAdapter);

        final RichMessageUtility richMessageUtility = new RichMessageUtility(context);
        richMessageUtility.getMessagesFromPribelix(new RichMessagesResponseHandler() {
            @Override
            public void onSuccess(List<RichMessage> messages) {
                // An empty list gets a one-cell message adapter instead of a zero-item grid;
                // applyGridLayout is skipped here, so the configured columns and spacing are not
                // applied to that cell.
                if(messages.isEmpty()) {
                    // no contexts to display!
                    NoContextAdapter noContextAdapter = new NoContextAdapter(context);
                    gridView.setAdapter(noContextAdapter);
                } else {
                    // lay the contexts out according to options
                    applyGridLayout(context, gridView);
                    // set the contexts on the grid view
                    CardGridAdapter cardGridAdapter = new CardGridAdapter(messages, context, detailActivity);
                    gridView.setAdapter(cardGridAdapter);
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure path logs and then calls onSuccess with the locally stored messages
                // from getAll, so the spinner is replaced either by stored cards or by the
                // no-content cell.
                Logger.e("Failed to get messages for rich grid view: " + message);
                // the stored messages, or the empty state, replace the loading view
                onSuccess(richMessageUtility.getAll());
            }
        });

        return gridView;
    }


    /**
     * Sets column count and spacing. In auto mode, spacing is integer division of the display
     * size: on a 1080×1920 display, side padding is 1080/34 = 31, top and bottom padding is
     * 1920/29 = 66, and row spacing is 1920/25 = 76 pixels. Horizontal gaps come from the card
     * width computed in CardGridAdapter.
     */
    private void applyGridLayout(Activity context, GridView gridView) {
        gridView.setNumColumns(RichCardGridOptions.gridColumns);

        if(RichCardGridOptions.autoLayoutGrid) {
            // get the screen metrics so we can set up the desired layout
            Display display = context.getWindowManager().getDefaultDisplay();
            Point screenDimensions = ScalingUtilities.getDisplaySize(display);
            int horizontalSpacing = (int)(screenDimensions.x/34);
            int verticalPadding = screenDimensions.y/29;
            int verticalSpacing = screenDimensions.y/25;

            gridView.setPadding(horizontalSpacing, verticalPadding, horizontalSpacing, verticalPadding);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(0);    // place contexts adjacent with padding defined by the card dimensions.
        } else {
            // Manual mode passes the option values straight through as pixel sizes.
            gridView.setPadding(RichCardGridOptions.gridPaddingLeft, RichCardGridOptions.gridPaddingTop, RichCardGridOptions.gridPaddingRight, RichCardGridOptions.gridPaddingBottom);
            gridView.setVerticalSpacing(RichCardGridOptions.cardVerticalSpacing);
            gridView.setHorizontalSpacing(RichCardGridOptions.cardHorizontalSpacing);
        }
    }


    /**
     * A one-item adapter with no data behind it, so getItem returns null and getItemId returns 0.
     * getView ignores convertView and builds a new ProgressBar on every call.
     */
    private class LoadingAdapter extends BaseAdapter {
        private Activity context;

        private LoadingAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProgressBar loadingBar = new ProgressBar(context);
            loadingBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            loadingBar.setBackgroundColor(Color.parseColor(RichCardGridOptions.gridBackgroundColour));

            Display display = context.getWindowManager().getDefaultDisplay();
            Point screenDimensions = ScalingUtilities.getDisplaySize(display);
            // The spinner sits a third of the way down the screen, e.g. 640 pixels of top padding
            // on a 1920-pixel-high display.
            int topPadding = screenDimensions.y/3;
            loadingBar.setPadding(0, topPadding, 0, 0);

            return loadingBar;
        }
    }


    /**
     * Same single-cell pattern as LoadingAdapter, but it shows noContentText in black at the card
     * font size instead of a spinner.
     */
    private class NoContextAdapter extends BaseAdapter {
        private Activity context;

        public NoContextAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView emptyContextTextView = new TextView(context);
            emptyContextTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            emptyContextTextView.setGravity(Gravity.CENTER_HORIZONTAL);

            Display display = context.getWindowManager().getDefaultDisplay();
            Point screenDimensions = ScalingUtilities.getDisplaySize(display);
            int topPadding = screenDimensions.y/3;
            emptyContextTextView.setPadding(0, topPadding, 0, 0);

            emptyContextTextView.setBackgroundColor(Color.parseColor(RichCardGridOptions.gridBackgroundColour));
            emptyContextTextView.setTextSize(RichCardGridOptions.cardTextFontSize);
            emptyContextTextView.setTextColor(Color.parseColor("#000000"));
            emptyContextTextView.setText(RichCardGridOptions.noContentText);

            return emptyContextTextView;
        }
    }


    /**
     * One cell per message, in list order. The list is held by reference, not copied, and every
     * item gets the id 0.
     */
    private class CardGridAdapter extends BaseAdapter {
        private List<RichMessage> messages;
        private Activity activity;
        private Class detailActivity;

        public CardGridAdapter(List<RichMessage> messages, Activity activity, Class detailActivity) {
            this.messages = messages;
            this.activity = activity;
            this.detailActivity = detailActivity;
        }


        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Builds a fresh Button on every call and ignores convertView, so each time a card is
         * rebuilt while scrolling it also starts a new image request.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //TODO incorporate better way to layout card views

            final RichMessage richMessage = messages.get(position);
            String cardTitle = richMessage.getSubjectLine();

            final Button cardView = new Button(activity);

            // set the grid card appearance
            int backgroundColour = Color.parseColor("#ffffff");
            try {
                // A missing or unparseable background colour makes parseColor throw; the card
                // keeps white and the error is logged.
                backgroundColour = Color.parseColor(richMessage.getCardBackgroundColour());
            } catch (Exception e) {
                Logger.e("Caught exception when parsing rich message background colour.", e);
            }

            String foregroundColourString = "#000000";
            int foregroundColour = Color.parseColor(foregroundColourString);
            try {
                // If the foreground colour fails to parse, both the string and the int are reset
                // to black, so the border below is derived from "#000000".
                foregroundColourString = richMessage.getCardForegroundColour();
                foregroundColour = Color.parseColor(foregroundColourString);
            } catch (Exception e) {
                foregroundColourString = "#000000";
            }

            cardView.setBackgroundColor(backgroundColour);
            cardView.setTextColor(foregroundColour);
            cardView.setText(cardTitle);
            cardView.setTextSize(RichCardGridOptions.cardTextFontSize);
            cardView.setTransformationMethod(null); // prevent all caps titles

            // make square card dimensions to fill the screen dependent on how many columns there are
            final Display display = activity.getWindowManager().getDefaultDisplay();

            Point screenDimensions = ScalingUtilities.getDisplaySize(display);
            // Square side in auto mode is one column's share minus a ninth of the width; e.g. 1080
            // pixels wide with 3 columns gives 1080/3 - 1080/9 = 360 - 120 = 240. gridColumns must
            // be non-zero or this division throws.
            final int width = screenDimensions.x/RichCardGridOptions.gridColumns - (screenDimensions.x/9);
            final int height = width;

            // set padding and layout parameters of grid card
            AbsListView.LayoutParams layoutParams;
            if(RichCardGridOptions.autoLayoutGrid) {
                layoutParams = new AbsListView.LayoutParams(width, height);
            } else {
                layoutParams = new AbsListView.LayoutParams(RichCardGridOptions.cardWidth, RichCardGridOptions.cardHeight);
            }
            cardView.setLayoutParams(layoutParams);

            // set the gradient style for the card to simulate shadow
            GradientDrawable gd = new GradientDrawable();

            //TODO make the alpha part of the background colour

            String borderColour = foregroundColourString;

            // overlay an alpha of 80 on the foreground colour to give alpha appearance of card border
            if(borderColour.indexOf("#") == 0) {
                // an eight-digit colour's own alpha is replaced
                borderColour = "#80" + borderColour.substring(borderColour.length() == 9 ? 3 : 1);
            } else {
                borderColour = "80" + borderColour;
            }

            // set background and alpha on gradient object
            gd.setColor(backgroundColour);      // solid background colour
            gd.setCornerRadius(10);             //  round corners
            // The stroke is the foreground colour at alpha 0x80 (128 of 255). For example,
            // "#336699" becomes "#80336699", and "#FF336699" also becomes "#80336699".
            gd.setStroke(2, Color.parseColor(borderColour));             // 2px border

            // View.setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                cardView.setBackground(gd);
            } else {
                cardView.setBackgroundDrawable(gd);
            }

            // set up image if one exists
            if(richMessage.getCardImageUrl() != null && !"".equals(richMessage.getCardImageUrl())) {
                // A null bitmap leaves the card as text only. Otherwise the image is fitted inside
                // (width-20)×(height/2) in auto mode, e.g. 220×120 for a 240-pixel card. It is
                // then set as the top compound drawable, so it sits above the title.
                CardImageRetriever imageRetriever = new CardImageRetriever(new CardImageRetriever.ImageHandler() {
                    @Override
                    public void onReceivedImage(Bitmap image) {
                        if(image != null) {
                            Bitmap scaledImage;
                            if(RichCardGridOptions.autoLayoutGrid) {
                                scaledImage = ScalingUtilities.createScaledBitmap(image, width-20, height/2, ScalingUtilities.ScalingLogic.FIT);
                            } else {
                                scaledImage = ScalingUtilities.createScaledBitmap(image, RichCardGridOptions.cardImageWidth, RichCardGridOptions.cardImageHeight, ScalingUtilities.ScalingLogic.FIT);
                            }

                            Drawable scaledBitmapDrawable = new BitmapDrawable(cardView.getResources(), scaledImage);
                            cardView.setCompoundDrawablesWithIntrinsicBounds(null, scaledBitmapDrawable, null, null);
                        }
                    }
                });

                // Run on the thread pool executor where available
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // From API 11, plain execute runs AsyncTasks one at a time, so the pool
                    // executor lets several card images load in parallel.
                    imageRetriever.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, richMessage.getCardImageUrl());
                } else {
                    imageRetriever.execute(richMessage.getCardImageUrl());
                }

            }

            // set listener for clicking on card
            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The receiving activity has to read these exact extra keys; the source view
                    // is always sent as "Tile View".
                    Intent i = new Intent(activity, detailActivity);

                    // forward message id, message db id and analytics source view to detail views
                    i.putExtra("MESSAGE_DB_ID", richMessage.getLocalDbId());
                    i.putExtra("MESSAGE_ID", richMessage.getMessageId());
                    i.putExtra("SOURCE_VIEW", "Tile View");

                    activity.startActivity(i);
                }
            });


            return cardView;
        }
    }
}
