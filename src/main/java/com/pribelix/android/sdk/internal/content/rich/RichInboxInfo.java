package com.pribelix.android.sdk.internal.content.rich;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per tracking id, the remote ids flagged for deletion, as a JSON object in shared
 * preferences. The shape is {trackingId: {"remoteId": true}}.
 */
public class RichInboxInfo {
    static final String RICH_INBOX_INFO_FILE = "RICH_INBOX_INFO_FILE";
    static final String RICH_MESSAGE_DELETES_KEY = "RICH_MESSAGE_DELETES_KEY";

    private Settings settings;
    private SharedPreferences preferences;

    public RichInboxInfo(Context context, Settings settings) {
        preferences = context.getSharedPreferences(RICH_INBOX_INFO_FILE, Context.MODE_PRIVATE);
        this.settings = settings;
    }

    /**
     * Check if rich message was scheduled for deletion using given remote id.
     *
     * @param id message remote id
     * @return true if scheduled for deletion, otherwise false
     */
    public boolean isFlaggedForDeletion(long id, String tracking_id) {
        JSONObject scheduledDeletions = getFlaggedDeletions(tracking_id);

        boolean isFlaggedForDeletion = false;

        try {
            String vKey = Long.toString(id);

            // Query stored data
            if (!scheduledDeletions.isNull(vKey)) {
                isFlaggedForDeletion = scheduledDeletions.getBoolean(vKey);
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }

        return isFlaggedForDeletion;
    }

    /**
     * Schedules rich message for deletion using given remote id.
     *
     * @param id message remote id
     */
    public void flagForDeletion(long id, String tracking_id) {
        // Read-modify-write across two preference reads, so concurrent calls for different
        // tracking ids can overwrite each other's changes.
        JSONObject scheduledDeletions = getFlaggedDeletions(tracking_id);

        try {
            // Update in-memory stored data
            scheduledDeletions.put(Long.toString(id), true);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }

        setFlaggedDeletions(scheduledDeletions, tracking_id);
    }

    public void setFlaggedDeletions(JSONObject scheduledDeletions, String tracking_id) {
        try {
            // The whole container is reread and only this tracking id's entry is replaced, which
            // keeps other tracking ids' flags.
            JSONObject container = new JSONObject(preferences.getString(RICH_MESSAGE_DELETES_KEY, "{}"));
            container.put(tracking_id, scheduledDeletions);

            // Store new data
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(RICH_MESSAGE_DELETES_KEY, container.toString());
            // apply writes asynchronously, but later reads from the same SharedPreferences
            // instance already see the new value.
            editor.apply();
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
    }

    public JSONObject getFlaggedDeletions(String tracking_id) {
        JSONObject scheduledDeletions;

        // Get already scheduled deletions
        try {
            // Get tracking_id Object
            JSONObject container = new JSONObject(preferences.getString(RICH_MESSAGE_DELETES_KEY, "{}"));
            if (container.has(tracking_id)) {
                scheduledDeletions = container.getJSONObject(tracking_id);
            } else {
                // Create a new object if doesn't exist
                scheduledDeletions = new JSONObject();
            }
        } catch (JSONException e) {
            // Corrupt stored JSON gets an empty map written back for this tracking id. If the
            // top-level container is unreadable, setFlaggedDeletions fails the same way and logs
            // instead.
            Logger.e("Scheduled rich message deletion data is corrupted, reseting it's data.");
            scheduledDeletions = new JSONObject();
            setFlaggedDeletions(scheduledDeletions, tracking_id);
        }

        return scheduledDeletions;
    }
}
