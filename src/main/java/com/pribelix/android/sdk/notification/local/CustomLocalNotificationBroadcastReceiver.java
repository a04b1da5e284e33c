package com.pribelix.android.sdk.notification.local;

import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.OLSplitTestReturnObject;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

/**
 *
 * BroadcasrReceiver class responsible for processing a local push notification scheduled to be fired at a certain
 * time.
 *
 * Clients make use of this class by registering it in their AndroidManifests
 * Sublasses should always override abstract method onReceive, to generate the Intent for the push notification.
 */
public abstract class CustomLocalNotificationBroadcastReceiver extends LocalNotificationBroadcastReceiver {

    /**
     * The content intent is built before the split-test request so it is ready when the callback
     * runs. It is built from the original broadcast intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Intent notificationContentIntent = getNotificationContentIntent(context, intent);

        // Get scheduledPushIntent id
        String notificationId = intent.getStringExtra(NOTIFICATION_ID);

        // Remove our scheduledPushIntent from the persisted scheduled notification list
        Settings.getInstance(context).removeScheduledLocalNotification(notificationId);

        // Assigns the inherited field, which is otherwise only set by the base onReceive that this
        // override replaces.
        this.settings = Settings.getInstance(context);;

        HttpClient httpClient = HttpClient.getInstance(context);
        RemoteNotificationService remoteNotificationService = new RemoteNotificationService(settings, httpClient);

        String pushText = intent.getStringExtra(PUSH_TEXT);
        String splitTestCampaignId = intent.getStringExtra(CAMPAIGN);

        // The subclass hook only runs on split-test success. On failure nothing is shown, and the
        // schedule entry is already gone.
        remoteNotificationService.splitTestNotification(pushText, splitTestCampaignId, new OLAndroidAsyncResponseHandler() {
            @Override
            public void onSuccess(OLSplitTestReturnObject notificationReturned) {
                String phash = notificationReturned.getPhash();
                String pushText = notificationReturned.getPushText();
                // Defaults to -1 when the extra is absent, and the subclass receives that value
                // unchanged.
                int smallIconId = intent.getIntExtra(LocalNotificationBroadcastReceiver.SMALL_ICON_ID, -1);
                String metadata = intent.getStringExtra(LocalNotificationBroadcastReceiver.METADATA);

                // Qualified to call the seven-argument abstract overload, not this two-argument
                // method.
                CustomLocalNotificationBroadcastReceiver.this.onReceive(context, intent, phash, pushText, smallIconId, notificationContentIntent, metadata);
            }
        });

    }

    /**
     * Subclasses should always implement this method to generate their own intent, to be fired when the user taps the push notification
     * received
     * @param context
     * @param intent
     * @param phash
     * @param text
     * @param smallIconResourceId
     * @param notificationContentIntent
     * @param metadata
     */
    public abstract void onReceive(Context context, Intent intent, String phash, String text, int smallIconResourceId, Intent notificationContentIntent, String metadata);
}
