package com.pribelix.android.sdk.internal.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a push payload, taken as a bundle, a JSON string or a JSON object, into one shown
 * notification. Every path ends in buildMessageSync, which can do network I/O while it loads the
 * big picture.
 */
public class MessageBuilder {

    public static final String INBOX_KEY = "inbox";
    public static final String BIG_PICTURE_KEY = "big_picture";
    public static final String SOUND_KEY = "sound";

    /**
     * The "p" value is kept as the hash only if it is longer than this. A value of 5 characters or
     * fewer falls through into the metadata like any other key.
     */
    static final Integer pCodeLength = 5;

    private final Settings settings;

    private final Resources resources;
    private final HttpClient client;

    /**
     * A className for an overriding activity to be called when the user clicks on the push
     */
    private Class<? extends Activity> overrideActivity;

    /**
     * Specifies the activity to override the one that will be launched when the push is clicked
     * If left to null or not set, then the activity named by {@code settings.getNotificationActivity()} is used
     *
     * @param sourceClass a reference to the activity class
     */
    public void setOverrideActivity(Class<? extends Activity> sourceClass) {
        overrideActivity = sourceClass;
    }

    /**
     * MessageBuilder is meant to be used internally
     *
     * @param settings access to the current in-memory settings
     * @param client   used for loading bitmaps
     */
    public MessageBuilder(Settings settings, HttpClient client) {
        this.settings = settings;
        this.resources = settings.getContext().getResources();
        this.client = client;
    }

    /**
     * Builds the message/notification using the provided push bundle
     *
     * @param bundle the push bundle
     */
    public void buildMessage(Bundle bundle) {
        // Extract relevant data from the bundle and use it to display the notification
        String pushText = null;
        // Stays null when the bundle has no usable "p" key. The null is still put on the result
        // intent as "p".
        String pHash = null;
        JSONObject metaData = new JSONObject();

        try {
            // Any exception here stops the loop. A "p" or "payload" value that is not a String goes
            // into the metadata like any other key.
            for (String key : bundle.keySet()) {

                //lower case to make sure "p" has the same effect
                if (key.compareToIgnoreCase("p") == 0 && bundle.get(key) instanceof String && bundle.getString(key).length() > pCodeLength) {
                    pHash = bundle.getString(key);
                } else if (key.compareToIgnoreCase("payload") == 0 && bundle.get(key) instanceof String && bundle.getString(key).length() > 0) {
                    // An empty payload is not used as the text. It ends up in the metadata, and
                    // the content text stays null.
                    pushText = bundle.getString(key);
                } else {
                    // Every other key goes into the metadata as its raw object, so non-string
                    // values come along too.
                    metaData.put(key, bundle.get(key));
                }
            }

        } catch (Exception ex) {
            Logger.e("Error with push payload", ex);
        }

        buildMessage(pushText, metaData, pHash);
    }

    /**
     * Builds the message/notification using the provided push data
     *
     * @param pushText  the push message text
     * @param extraData the push message data in JSonObject format
     * @param phash     the push message phash
     */
    public void buildMessage(String pushText, String extraData, String phash) {
        // A null, empty or malformed extraData gives an empty object, so the notification is still
        // shown with no metadata.
        JSONObject metaData = new JSONObject();

        try {
            if (extraData != null && extraData.length() != 0) {
                JSONObject mdata = null;
                try {
                    mdata = new JSONObject(extraData);
                } catch (JSONException e) {
                    Logger.e("Json error in launch local notification", e);
                }
                if (mdata != null) {
                    Iterator<String> iter = mdata.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            // getString turns numbers and booleans into strings. A JSON null has
                            // no string form, so that key is skipped.
                            String value = mdata.getString(key);
                            metaData.put(key, value);
                        } catch (JSONException e) {
                            // Skip values that cannot be read as strings
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e("Error with push payload", ex);
        }

        buildMessage(pushText, metaData, phash);
    }

    /**
     * Builds the message/notification using the provided push data
     *
     * @param pushText  the push message text
     * @param extraData the push message data in JSonObject format
     * @param phash     the push message phash
     */
    public void buildMessage(String pushText, JSONObject extraData, String phash) {

        // This is the UI thread
        if (Looper.myLooper() == Looper.getMainLooper()) {

            // Use a task to display the notification to avoid ANR exceptions and simulate a synchronous call (disregard the results)
            AsyncTask<Void, Void, NotificationCompat.Builder> task = new AsyncTask<Void, Void, NotificationCompat.Builder>() {
                // The builder result is not used. The task only moves the blocking work, such as
                // loading the bitmap over HTTP, off the main thread.
                @Override
                protected NotificationCompat.Builder doInBackground(Void... params) {
                    buildMessageSync(pushText, extraData, phash);
                    return null;
                }
            };

            // The call returns before the notification is posted, so callers on the main thread
            // cannot rely on it being shown when this returns.
            task.execute();

        } // Already on a secondary worker thread, display the notification directly
        else {
            buildMessageSync(pushText, extraData, phash);
        }
    }

    /**
     * Builds the message/notification using the provided push data synchronously
     *
     * @param pushText  the push message text
     * @param extraData the push message data in JSonObject format
     * @param phash     the push message phash
     */
    public void buildMessageSync(String pushText, JSONObject extraData, String phash) {

        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(settings.getContext())
                .setContentTitle(settings.getAppName())
                .setContentText(pushText)
                .setSmallIcon(settings.getAppIcon())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        int backgroundColor = settings.getIconBackgroundColor();
        // -1 means no colour is set, so any colour that is -1 as an int can never be applied.
        if (backgroundColor != -1) {
            mBuilder.setColor(backgroundColor);
        }
        mBuilder.setAutoCancel(true);

        int notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        // A custom sound and DEFAULT_SOUND are never combined, because the default would override
        // the custom sound.
        if (!assignSoundToNotification(extraData, mBuilder)) {
            // If there is no custom sound, use the default notification sound
            notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
        }
        mBuilder.setDefaults(notificationDefaults);

        assignStyle(extraData, mBuilder, pushText);


        Class<?> cls = null;
        if (overrideActivity != null) {
            cls = overrideActivity;
        } else {
            try {
                // If the class cannot be found, cls stays null and the intent is still built with
                // no target component.
                cls = Class.forName(settings.getNotificationActivity());
            } catch (ClassNotFoundException e) {
                Logger.e("Failed to create activity for notification intent", e);
            }
        }

        Intent resultIntent = cls != null ? new Intent(settings.getContext(), cls) : new Intent();

        // Send along the pCode
        resultIntent.putExtra("p", phash);

        // Inject any key-value pairs into the intent
        if (extraData != null) {
            Iterator<String> iter = extraData.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    // Values that cannot be read as strings are dropped, the same as for the
                    // JSON-string overload. All extras reach the activity as strings.
                    String value = extraData.getString(key);
                    resultIntent.putExtra(key, value);
                } catch (JSONException e) {
                    // Skip values that cannot be read as strings
                }
            }
        }

        // Build the pending intent and notification
        int pushTimestamp = (int) System.currentTimeMillis();
        // The millisecond clock cut to an int serves as both the request code and the notification
        // id. Two pushes in the same millisecond share an id, so the second one replaces the
        // first.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(settings.getContext(), pushTimestamp, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) settings.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Use the current timestamp as a unique id for the notification
        mNotificationManager.notify(pushTimestamp, mBuilder.build());
    }

    /**
     * Assign the sound to the notification
     *
     * @param metadata data passed from the local notification
     * @param builder  where the sound will be used
     * @return if a sound has been assigned to the notification
     */
    private boolean assignSoundToNotification(JSONObject metadata, NotificationCompat.Builder builder) {
        boolean hasSound = false;
        if (metadata != null) {
            String sound = metadata.optString(SOUND_KEY);
            // An empty or missing sound key, or a name that is not a raw resource, leaves the
            // sound unset.
            int soundResourceId = sound.length() >= 1 ? resources.getIdentifier(sound, "raw", settings.getContext().getPackageName()) : 0;
            if (soundResourceId != 0) {
                Uri soundResource = Uri.parse("android.resource://" + settings.getContext().getPackageName() + "/" + soundResourceId);
                builder.setSound(soundResource);
                hasSound = true;
            }
        }
        return hasSound;
    }

    /**
     * Adds the big-picture style only when a "big_picture" URL is present and the download
     * succeeds. Otherwise the default text style stays.
     */
    private void assignStyle(JSONObject payload, NotificationCompat.Builder builder, String summaryText) {
        if (payload != null) {

            // Body notification data
            String bigPicture = payload.optString(BIG_PICTURE_KEY);
            if (bigPicture.length() >= 1) {
                try {
                    // A blocking network call. This is why buildMessage moves work off the main
                    // thread.
                    Bitmap bitMap = client.loadBitMap(bigPicture);

                    // Setup
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(settings.getAppName());
                    bigPictureStyle.bigPicture(bitMap);
                    // The summary is the push text, so the expanded view shows the same text that
                    // the collapsed view shows.
                    bigPictureStyle.setSummaryText(summaryText);

                    builder.setStyle(bigPictureStyle);
                } catch (IOException ex) {
                    Logger.e("Failed to load image", ex);
                }
            }
        }

    }
}
