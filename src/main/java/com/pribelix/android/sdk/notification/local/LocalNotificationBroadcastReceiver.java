/*
 * Shows a scheduled local push notification when its alarm broadcast arrives. onReceive stores the
 * Context and Settings in fields, then asks RemoteNotificationService for the split-test version
 * of the text. On success, launchNotification builds the notification from the intent's extras,
 * including the phash and the flattened metadata. It then removes the notification's id from the
 * persisted schedule. launchNotification reads the fields that onReceive sets, so it only works
 * after onReceive has run on the same instance. getNotificationContentIntent turns the class name
 * stored in an extra into the intent opened when the user taps the notification.
 */
package com.pribelix.android.sdk.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.OLSplitTestReturnObject;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BroadcasrReceiver class responsible for processing a local push notification scheduled to be fired at a certain
 * time.
 *
 * Clients make use of this class by registering it in their AndroidManifests
 *
 * @deprecated
 */
@Deprecated
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra keys read from the scheduled broadcast intent; whoever schedules the notification must
     * use the same names.
     */
    public static String PUSH_TEXT = "OL_TEXT";
    public static String CAMPAIGN = "CAMPAIGN";
    public static String SMALL_ICON_ID = "SMALL_ICON_ID";
    public static String METADATA ="METADATA";
    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static String ACTIVITY_ON_NOTIFICATION_OPEN = "ACTIVITY_ON_NOTIFICATION_OPEN";

    /**
     * Set in onReceive and read later in launchNotification from the split-test callback; they are
     * package-visible so subclasses in this package can set settings themselves.
     */
    Context context;
    Settings settings;

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Logs every extra, using the bracketed format built by dumpIntent.
        Logger.v(":" + " Local notification fired: " + dumpIntent(intent));

        this.context = context;
        settings = Settings.getInstance(context);

        HttpClient httpClient = HttpClient.getInstance(context);
        RemoteNotificationService remoteNotificationService = new RemoteNotificationService(settings, httpClient);

        String pushText = intent.getStringExtra(PUSH_TEXT);
        String splitTestCampaignId = intent.getStringExtra(CAMPAIGN);

        // The notification is shown only if this callback's onSuccess runs; the title text comes
        // from the split-test result, not the PUSH_TEXT extra.
        remoteNotificationService.splitTestNotification(pushText, splitTestCampaignId, new OLAndroidAsyncResponseHandler() {
            @Override
            public void onSuccess(OLSplitTestReturnObject notificationReturned) {
                String phash = notificationReturned.getPhash();
                String pushText = notificationReturned.getPushText();

                LocalNotificationBroadcastReceiver.this.launchNotification(intent, phash, pushText);
            }
        });
    }

    /**
     * Aux method to dump an Intents Info, for logging purposes
     * @param intent
     * @return
     */
    static String dumpIntent(Intent intent) {
        // This stays empty when the intent has no extras; for extras OL_TEXT="Hi" and
        // SMALL_ICON_ID=7 it builds "[OL_TEXT=Hi][SMALL_ICON_ID=7]", in the Bundle's key order.
        String intentDescription = "";

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                intentDescription += "[" + key + "=" + bundle.get(key)+"]";
            }
        }
        return intentDescription;
    }

    void launchNotification(Intent intent, String phash, String pushText) {

        // Create our push notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(settings.getAppName())
                        .setContentText(pushText)
                        .setSmallIcon(intent.getIntExtra(SMALL_ICON_ID, -1));

        // Define Automatic Dismiss
        mBuilder.setAutoCancel(true);

        // Targeting lights / notifications
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // Define which activity to open when user taps notification
        Intent notificationContentIntent = getNotificationContentIntent(context, intent);
        // The phash goes in under the key "p"; a metadata key also named "p" would replace it,
        // because metadata is copied afterwards.
        notificationContentIntent.putExtra("p", phash);

        // Field "metadata" is a string repsentation of a flat json, convert it back to K/V and add to intent
        String metadata = intent.getStringExtra(METADATA);

        // Metadata that is null or empty adds no extras.
        if (metadata != null && metadata.length() != 0) {
            JSONObject mdata = null;
            try {
                // If parsing fails, mdata stays null and no metadata extras are added, but the
                // notification is still shown.
                mdata = new JSONObject(metadata);
            } catch (JSONException ex) {
                Logger.e("Json error in launch local notification", ex);
            }

            if (mdata != null) {
                Iterator<String> iter = mdata.keys();
                while (iter.hasNext()) {
                    //lookup the info
                    String key = iter.next();
                    try {
                        // getString also turns numbers and booleans into text, so {"level":3} adds
                        // the extra level="3"; a key that cannot be read is skipped.
                        String value = mdata.getString(key);
                        notificationContentIntent.putExtra(key, value);

                    } catch (JSONException e) {}
                }
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent is reused
        // and its extras are replaced with this intent's.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationContentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Set the intent for the Notification
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Show the notification
        mNotificationManager.notify(0, mBuilder.build());

        // Get push id
        String notificationId = intent.getStringExtra(NOTIFICATION_ID);

        // Remove our push notification from the persisted scheduled notification list
        settings.removeScheduledLocalNotification(notificationId);

    }

    /**
     * This returns an intent for the class named in ACTIVITY_ON_NOTIFICATION_OPEN; when the extra
     * is missing or the class cannot be loaded, it returns an empty Intent with no target.
     */
    protected static Intent getNotificationContentIntent(Context context, Intent intent) {
        String onNotificationOpenClassString = intent.getStringExtra(ACTIVITY_ON_NOTIFICATION_OPEN);

        Class<?> onNotificationOpenClass = null;
        try {
            if (onNotificationOpenClassString != null) {
                onNotificationOpenClass = Class.forName(onNotificationOpenClassString);
            }
        }
        catch (ClassNotFoundException ex) {
            Logger.e("Failed to create activity for notification intent", ex);
        }

        return onNotificationOpenClass != null ? new Intent(context, onNotificationOpenClass) : new Intent();
    }
}
