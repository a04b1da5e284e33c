/*
 * Keeps one process-wide rotation of rich messages for every banner fragment. Loading fetches
 * messages through RichMessageUtility, falling back to the locally stored ones on failure, and
 * preloads any card images. It then starts a CountDownTimer that steps through the list and sends
 * NEW_MESSAGE_BROADCAST, so each fragment redraws from getCurrentMessage. Fragments report resume
 * and pause. While at least one is resumed, a receiver reloads the messages when the tracking id
 * changes or a session starts.
 */
package com.pribelix.android.sdk.rich.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;
import com.pribelix.android.sdk.rich.RichMessagesResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class RichCardBannerManager {

    // Broadcast Message key
    public static final String NEW_MESSAGE_BROADCAST = "OL_NEWBANNERMESSAGE";

    /**
     * Created on the first getInstance call with that call's context and then kept as a static;
     * contexts passed to later calls are ignored.
     */
    private static RichCardBannerManager instance = null;
    private Context context;
    /**
     * Count of resumed banner fragments. The reload receiver is registered when the count rises to
     * 1 and unregistered when it falls to 0, and the timer only advances while the count is
     * positive.
     */
    private int numberOfBanners = 0;
    private CountDownTimer messageTimer;
    /**
     * Index into currentMessages; -1 means nothing has been shown yet, and getCurrentMessage
     * treats it as 0.
     */
    private int currentMessage = -1;
    private boolean noMessages = false;
    private List<RichMessage> currentMessages = new ArrayList<RichMessage>();
    private BroadcastReceiver trackingIdChangedReceiver;

    public synchronized static RichCardBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new RichCardBannerManager(context);
        }

        return (instance);
    }

    protected RichCardBannerManager(Context context) {
        setContext(context);
        // Loading starts as soon as the singleton exists, before any fragment resumes.
        loadMessages();
    }

    public boolean isNoMessages() {
        return noMessages;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void fragmentResume() {
        synchronized (this) {
            numberOfBanners++;
            // Counting and registering run under the same lock that the load callbacks take.
            registerTrackingIdRefreshObserver();
        }
    }

    /**
     * Only the change from 0 to 1 registers a receiver, so several banners share one.
     */
    private void registerTrackingIdRefreshObserver() {
        if(numberOfBanners==1) {
            trackingIdChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pribelix.android.sdk.TRACKING_ID_CHANGED");
            filter.addAction("com.pribelix.android.sdk.SESSION_STARTED");
            context.registerReceiver(trackingIdChangedReceiver, filter);
        }
    }

    public void fragmentPause() {
        synchronized (this) {
            numberOfBanners--;
            unregisterTrackingIdRefreshObserver();
        }
    }

    private void unregisterTrackingIdRefreshObserver() {
        if(numberOfBanners==0) {
            context.unregisterReceiver(trackingIdChangedReceiver);
        }
    }

    private void stop() {
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer = null;
        }
    }

    private void start() {

        // Reset to -1 so the displayNextBannerItem call below increments it to 0 and the rotation
        // begins at the first message.
        currentMessage = -1;

        // Trigger an update for the first message
        displayNextBannerItem();

        // For example, 5 seconds gives a 5000 ms countdown whose tick interval equals its length,
        // so only onFinish matters. Each onFinish shows the next message and restarts the
        // countdown.
        int millisecondsDisplay = RichCardBannerOptions.bannerAnimationTimeSeconds * 1000;
        messageTimer = new CountDownTimer(millisecondsDisplay, millisecondsDisplay) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // Only advance while a banner is showing
                if (numberOfBanners > 0) {
                    displayNextBannerItem();
                }

                // Inside the timer, start() is the timer's own, so it restarts the countdown and the
                // rotation continues from the current message.
                start();
            }
        };

        // Start displaying timer
        messageTimer.start();
    }

    private void displayNextBannerItem() {
        currentMessage++;
        // Wraps to the start: with three messages, index 2 advances to 3 and resets to 0. An empty
        // list also lands on 0, which getCurrentMessage handles by returning null first.
        if (currentMessage >= currentMessages.size()) {
            currentMessage = 0;
        }
        Logger.v("Update RichMessage Banners");
        Intent broadcastIntent = new Intent(RichCardBannerManager.NEW_MESSAGE_BROADCAST);
        context.sendBroadcast(broadcastIntent);
    }

    public RichMessage getCurrentMessage() {
        if (currentMessages.size() < 1) {
            return null;
        } else {
            if (currentMessage < 0) {
                currentMessage =0;
            }
            return currentMessages.get(currentMessage);
        }
    }

    private void preLoadMessageImages(final List<RichMessage> messages) {

        if (messages == null || messages.size() == 0) {
            // Stores the null or empty list and sets noMessages, so fragments show the no-content
            // text on this broadcast; no timer is started.
            currentMessages = messages;
            noMessages = true;
            Intent broadcastIntent = new Intent(RichCardBannerManager.NEW_MESSAGE_BROADCAST);
            context.sendBroadcast(broadcastIntent);
        } else {

            List<RichMessage> messagesWithImages = new ArrayList<RichMessage>();

            for (RichMessage richMessage : messages) {
                if (richMessage.getCardImageUrl() != null && !"".equals(richMessage.getCardImageUrl())) {
                    messagesWithImages.add(richMessage);
                }
            }

            // With no image URLs there is nothing to preload, so the rotation starts at once.
            if (messagesWithImages.size() == 0) {
                currentMessages = messages;

                start();

            } else {

                // Covert to Array
                RichMessage[] messagesWithImageToLoad = messagesWithImages.toArray(new RichMessage[messagesWithImages.size()]);

                // Preload Images
                CardImageRetrieverPreLoad preloader = new CardImageRetrieverPreLoad(new CardImageRetrieverPreLoad.ImagePreloadHandler() {
                    @Override
                    public void onPreLoad() {

                        // The new list, including messages without images, becomes current only
                        // once the preload task completes; until then the previous list stays
                        // current.
                        currentMessages = messages;

                        start();
                    }
                }, context);

                // Run on the thread pool executor where available
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Execute
                    preloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messagesWithImageToLoad);
                } else {
                    // Execute
                    preloader.execute(messagesWithImageToLoad);
                }
            }
        }
    }

    private void loadMessages() {

        // Reset to empty state
        noMessages = false;
        // Together with stop() below, this clears the rotation so no broadcast fires from the old
        // timer while the new messages load; start() later creates a fresh timer.
        currentMessage = -1;

        // Build utility
        final RichMessageUtility richMessageUtility = new RichMessageUtility(context);

        // Stop any messages being displayed
        stop();

        final RichCardBannerManager manager = this;

        richMessageUtility.getMessagesFromPribelix(new RichMessagesResponseHandler() {
            @Override
            public void onSuccess(List<RichMessage> messages) {
                synchronized (manager) {
                    preLoadMessageImages(messages);
                }
            }

            @Override
            public void onFailure(String response) {
                synchronized (manager) {
                    // On failure, the messages already stored by RichMessageUtility are used in
                    // place of fetched ones.
                    preLoadMessageImages(richMessageUtility.getAll());
                }
            }
        });
    }

}
