package com.pribelix.android.sdk.internal.notification.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.pribelix.android.sdk.ServiceReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.handlers.LocalNotificationHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules the Local Notifications and broadcasts the intent on a timeout with the PRIBELIX broadcast class {@link ServiceReceiver}.
 * The PRIBELIX notification scheduled must include in this app's AndroidManifest.xml, the broadcast receiver
 * <p/>
 * <receiver android:name="com.pribelix.android.sdk.ServiceReceiver" >
 * <intent-filter>
 * <action android:name="com.pribelix.action.local" />
 * </intent-filter>
 * </receiver>
 */
public class LocalNotificationService {

    //We need a reference for the settings class to be able to access currently scheduled local
    //notifications and save the next scheduled notification id
    private Settings settings;
    /** The clock value of the last id given out. */
    private static long lastIdTime;

    /**
     * The settings supply both the context and the store of scheduled notifications that cancel
     * and reschedule read back.
     */
    public LocalNotificationService(Settings settings) {
        this.settings = settings;
    }

    /**
     * Schedule a notification to be displayed
     *
     * @param notification    Notification body text
     * @param campaign        Campaign id of the notification we are presenting
     * @param delayInMillis   Number of milliseconds delay in which the PRIBELIX local notification should be
     *                        delivered to the SDK from this point in time
     * @return Identifier of the newly scheduled PRIBELIX notification
     */
    public String scheduleLocalNotification(String notification, String campaign, long delayInMillis) {
        // With no activity and a small icon of -1, neither extra is put on the intent, because
        // only a positive icon id is stored.
        return scheduleLocalNotification(notification, campaign, delayInMillis, null, -1);
    }

    /**
     * Schedule a notification to be displayed
     *
     * @param notification    Notification body text
     * @param campaign        Campaign id of the notification we are presenting
     * @param delayInMillis   Number of milliseconds delay in which the PRIBELIX local notification should be
     *                        delivered to the SDK from this point in time
     * @param resultActivity  Result activity for notification intent
     * @param smallIcon       Small icon id for the notifications
     * @return Identifier of the newly scheduled PRIBELIX notification
     */
    public String scheduleLocalNotification(String notification, String campaign, long delayInMillis, Class<? extends Activity> resultActivity, int smallIcon) {
        return scheduleLocalNotification(notification, campaign, delayInMillis, null, resultActivity, smallIcon);
    }

    /**
     * Schedule a notification to be displayed
     *
     * @param notification    Notification body text
     * @param campaign        Campaign id of the notification we are presenting
     * @param delayInMilliseconds    Number of milliseconds delay in which the PRIBELIX local notification should be
     *                               delivered to the SDK from this point in time
     * @param resultActivity  Result activity for notification intent
     * @param smallIcon       Small icon id for the notifications
     * @param metadata        Extra metadata of the notification in json format
     * @return Identifier of the newly scheduled PRIBELIX notification, or an empty string if the receiver is missing
     */
    public String scheduleLocalNotification(String notification, String campaign, long delayInMilliseconds, String metadata, Class<? extends Activity> resultActivity, int smallIcon) {
        try {
            // Scheduling only goes ahead if ServiceReceiver is declared in the manifest. Without
            // it the alarm broadcast would reach nothing.
            if (Utils.validateReceiverInManifest(settings.getContext().getApplicationContext(), ServiceReceiver.class)) {

                Intent localNotificationIntent = new Intent(settings.getContext(), ServiceReceiver.class);
                return scheduleLocalNotification(localNotificationIntent, notification, campaign, delayInMilliseconds, metadata, resultActivity, smallIcon);
            } else {
                Logger.e("The expected local notification broadcast receiver doesn't exist in the manifest: " + ServiceReceiver.class.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
        }
        // An empty string marks failure. It is not a valid id for the cancel or reschedule
        // methods, where parseInt would throw.
        return "";
    }

    /**
     * Schedule a notification to be displayed with custom intent.
     * In case the default intent isn't being modified, it is preferable to use the direct method {@link #scheduleLocalNotification}.
     *
     * @param localNotificationIntent The intent to be invoked at the local notification delivery time
     * @param notification            Notification body text
     * @param campaign                Campaign id of the notification we are presenting
     * @param delayInMilliseconds     Number of milliseconds delay in which the PRIBELIX local notification should be
     *                                delivered to the SDK from this point in time
     * @param resultActivity          Result activity for notification intent
     * @param smallIcon               Small icon id for the notifications
     * @param metadata                Extra metadata of the notification in json format
     * @return Identifier of the newly scheduled PRIBELIX notification
     */
    public String scheduleLocalNotification(Intent localNotificationIntent, String notification, String campaign, long delayInMilliseconds, String metadata, Class<? extends Activity> resultActivity, int smallIcon) {
        // Use the system's current time as the notification's unique identifier
        // A second notification in the same millisecond takes the next one.
        lastIdTime = Math.max(new Date().getTime(), lastIdTime + 1);
        int uniqueID = (int) lastIdTime;
        // The id is the millisecond clock cut to an int, so it can be negative. It is also the
        // PendingIntent request code, and that code must match when the alarm is cancelled later.
        String scheduledLocalNotificationId = Integer.toString(uniqueID);

        localNotificationIntent.putExtra(LocalNotificationHandler.PUSH_TEXT, notification);
        localNotificationIntent.putExtra(LocalNotificationHandler.CAMPAIGN, campaign);
        localNotificationIntent.putExtra(LocalNotificationHandler.NOTIFICATION_ID, scheduledLocalNotificationId);
        if (smallIcon > 0) {
            localNotificationIntent.putExtra(LocalNotificationHandler.SMALL_ICON_ID, smallIcon);
        }
        // The metadata is always put, even when it is null.
        localNotificationIntent.putExtra(LocalNotificationHandler.METADATA, metadata);
        if (resultActivity != null) {
            localNotificationIntent.putExtra(LocalNotificationHandler.ACTIVITY_ON_NOTIFICATION_OPEN, resultActivity.getName());
        }

        // The request code, the returned id and the stored id are all the same value. Cancelling
        // depends on this.
        scheduleIntent(uniqueID, localNotificationIntent, delayInMilliseconds);

        return scheduledLocalNotificationId;
    }

    private void scheduleIntent(int uniqueID, Intent localNotificationIntent, long delayInMilliseconds) {
        // The action has to match the manifest intent-filter, and for PendingIntent matching it
        // also has to match the intents that cancel builds.
        localNotificationIntent.setAction("com.pribelix.action.local");

        PendingIntent localNotificationPendingIntent = PendingIntent.getBroadcast(settings.getContext(), uniqueID, localNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is measured on elapsed realtime, so changes to the wall clock do not move the
        // alarm. With ELAPSED_REALTIME_WAKEUP it also wakes the device.
        long wakeupTime = SystemClock.elapsedRealtime() + delayInMilliseconds;

        AlarmManager alarm = (AlarmManager) settings.getContext().getSystemService(Activity.ALARM_SERVICE);
        // set() may be batched or delayed by the platform, so the delivery time is not exact.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeupTime, localNotificationPendingIntent);

        //Save scheduled local notification id
        settings.addScheduledLocalNotificationId(localNotificationIntent);
    }

    /**
     * Reschedule a notification. The notification will be displayed with the same message as it was scheduled at the first time.
     *
     * @param scheduledLocationNotificationId Identifier of the local scheduled notification. It can be obtained from {@link com.pribelix.android.sdk.internal.settings.Settings#getScheduledLocalNotifications()}
     * @param delayInMilliseconds      Number of milliseconds from now to reschedule the PRIBELIX local notification
     */
    public void rescheduleLocalNotification(String scheduledLocationNotificationId, long delayInMilliseconds) {
        Intent localNotificationIntent = new Intent(settings.getContext(), ServiceReceiver.class);
        localNotificationIntent.setAction("com.pribelix.action.local");
        rescheduleLocalNotification(scheduledLocationNotificationId, localNotificationIntent, delayInMilliseconds);
    }

    /**
     * Reschedule a notification. The notification will be displayed with the same message as it was scheduled at the first time.
     * In case the default intent isn't being modified, it is preferable to use the direct method {@link #rescheduleLocalNotification}.
     *
     * @param scheduledLocationNotificationId Identifier of the local scheduled notification. It can be obtained from {@link com.pribelix.android.sdk.internal.settings.Settings#getScheduledLocalNotifications()}
     * @param localNotificationIntent         The intent corresponding to the local notification scheduled/to be scheduled
     * @param delayInMilliseconds             Number of milliseconds from now to reschedule the PRIBELIX local notification
     */
    public void rescheduleLocalNotification(String scheduledLocationNotificationId, Intent localNotificationIntent, long delayInMilliseconds) {
        try {
            // The stored extras are copied back first, because the cancel step below removes the
            // stored entry from settings.
            restoreLocalNotification(scheduledLocationNotificationId, localNotificationIntent);
            cancelScheduledLocalNotification(scheduledLocationNotificationId, localNotificationIntent);

            // A non-numeric id throws NumberFormatException, which the JSONException catch does
            // not handle.
            int notificationId = Integer.parseInt(scheduledLocationNotificationId);
            // The old numeric id is reused, so the rescheduled alarm keeps the same identifier as
            // the first one.
            scheduleIntent(notificationId, localNotificationIntent, delayInMilliseconds);
            Logger.v("Rescheduled notification id:" + scheduledLocationNotificationId + "to notify in " + delayInMilliseconds + " milliseconds.");
        } catch (JSONException e) {
            Logger.w("There was an error restoring the scheduled local notification for reschedule:" + e.toString());
        }
    }

    private void restoreLocalNotification(String scheduledLocationNotificationId, Intent localNotificationIntent) throws JSONException {
        JSONObject restoredScheduledLocalNotification;

        //Copy the stored notification values back into the intent
        restoredScheduledLocalNotification = settings.getScheduledNotification(scheduledLocationNotificationId);
        // Only String and Integer keep their types. Other values, such as Long or Boolean, come
        // back as strings.
        for (Iterator<String> keys = restoredScheduledLocalNotification.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = restoredScheduledLocalNotification.get(key);
            if (value instanceof String) {
                localNotificationIntent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                localNotificationIntent.putExtra(key, (Integer) value);
            } else {
                // A JSON null becomes the text "null" here.
                localNotificationIntent.putExtra(key, value.toString());
            }
        }
    }

    /**
     * Cancel a scheduled local notification
     *
     * @param localNotificationId The unique notification ID that was assigned to the scheduled local notification
     */
    public void cancelScheduledLocalNotification(String localNotificationId) {
        Intent localNotificationIntent = new Intent(settings.getContext(), ServiceReceiver.class);
        localNotificationIntent.setAction("com.pribelix.action.local");
        cancelScheduledLocalNotification(localNotificationId, localNotificationIntent);
    }

    /**
     * Cancel a scheduled local notification
     *
     * @param localNotificationId The unique notification ID that was assigned to the scheduled local notification
     * @param updateServiceIntent Update service Intent that will be used.
     */
    public void cancelScheduledLocalNotification(String localNotificationId, Intent updateServiceIntent) {
        // The action is set here so that the PendingIntent matches the one created in
        // scheduleIntent.
        updateServiceIntent.setAction("com.pribelix.action.local");
        AlarmManager alarmManager = (AlarmManager) settings.getContext().getSystemService(Activity.ALARM_SERVICE);

        int intentToCancelId = Integer.parseInt(localNotificationId);
        // FLAG_UPDATE_CURRENT gets or creates a matching PendingIntent, so cancelling an unknown
        // id still works and does nothing.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(settings.getContext(), intentToCancelId, updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Cancel alarms
            alarmManager.cancel(pendingUpdateIntent);
        } catch (Exception e) {
            Logger.d("Local notification was not canceled. " + e.toString());
        }

        // The stored entry is removed even if cancelling the alarm failed.
        settings.removeScheduledLocalNotification(localNotificationId);
    }

    /**
     * Clear all pending and remaining displayed notifications.
     */
    public void clearAllPendingNotifications() {
        // No action is set here, but cancelScheduledLocalNotification sets it before matching.
        Intent localNotificationIntent = new Intent(settings.getContext(), ServiceReceiver.class);
        cancelAllScheduledLocalNotifications(localNotificationIntent);
    }

    /**
     * Clear all local notification stored in the {@link com.pribelix.android.sdk.internal.settings.Settings},
     * remove all scheduled notifications with the Alarm Service and cancel the displayed notifications
     * @param localNotificationIntent The intent corresponding to the local notification scheduled/to be scheduled
     */
    public void cancelAllScheduledLocalNotifications(Intent localNotificationIntent) {
        clearAllScheduledLocalNotifications(localNotificationIntent);
        // Unlike the overload with no arguments, this also removes every notification already
        // shown by the app, not only the ones this class scheduled.
        cancelAlreadyDisplayedNotifications();
    }

    /**
     * Clear all local notification stored in the {@link com.pribelix.android.sdk.internal.settings.Settings},
     * and remove all scheduled notifications with the Alarm Service
     */
    public void cancelAllScheduledLocalNotifications() {
        clearAllScheduledLocalNotifications(getDefaultLocalNotificationIntent());
    }

    private void cancelAlreadyDisplayedNotifications() {
        NotificationManager nMgr = (NotificationManager) settings.getContext().getSystemService(Activity.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Remove all the stored locally scheduled notifications
     * @param localNotificationIntent The intent corresponding to the local notification scheduled/to be scheduled
     */
    public void clearAllScheduledLocalNotifications(Intent localNotificationIntent) {
            JSONObject localNotifications = settings.getScheduledLocalNotifications();

            // Each cancel removes its key from settings during the loop, so correctness depends on
            // how the returned object relates to the stored one. The final clear below empties the
            // store in any case.
            for (Iterator<String> keys = localNotifications.keys(); keys.hasNext(); ) {
                String localNotificationId = keys.next();
                cancelScheduledLocalNotification(localNotificationId, localNotificationIntent);
            }
            settings.clearAllScheduledLocalNotifications();
    }

    private Intent getDefaultLocalNotificationIntent() {
        return new Intent(settings.getContext(), ServiceReceiver.class);
    }

}
