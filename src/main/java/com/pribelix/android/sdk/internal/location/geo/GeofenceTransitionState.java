/*
 * Keeps per-geofence transition history in a private SharedPreferences file and uses it to
 * suppress flapping between ENTER and EXIT. Each fence id has up to three keys, formed by
 * appending a suffix to the id: the last transition type, and the last ENTER and EXIT times in
 * milliseconds. isPollWithTransition decides whether a transition is new and old enough to act on.
 * clearTransitionsNotPresentForMonitoring drops keys whose id, recovered by getGeofenceId, is
 * absent from a new geofence set.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class GeofenceTransitionState {

    final String GEOFENCE_TRANSITION_STATE_FILE = "GEOFENCE_TRANSITION_STATE_FILE";

    /**
     * Flapping window in seconds, compared against the previous timestamp of the same transition
     * type.
     */
    int transitionIgnorePeriod = 300; // 300 seconds = 5 mins

    Context mContext;

    final String TransitionType = "TransitionType";
    final String TransitionTimeExit = "TransitionTimeExit";
    final String TransitionTimeEntry = "TransitionTimeEntry";

    SharedPreferences mPrefs;

    public GeofenceTransitionState(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(GEOFENCE_TRANSITION_STATE_FILE, Context.MODE_PRIVATE);
    }

    boolean isPollWithTransition(String geofenceId, int transitionType, Map<String,SimpleGeofence> geofences) {

        boolean isPollWithTransition = false;

        // Unknown fences default to EXIT, so a first ENTER counts as a change and a first EXIT
        // does not.
        int lastTransitionType = getLastTransitionForGeofence(geofenceId);

        if ( transitionType != lastTransitionType ) {

            // Despite the variable name, true means this type's previous timestamp is older than
            // the ignore period or was never recorded.
            boolean isWithinTimePeriod = isTransitionOutsideOfTimeThreshold(geofenceId, transitionType);

            if ( isWithinTimePeriod ) {
                isPollWithTransition = true;
            }
            else {
                // Inside the window the new type is still stored, which also refreshes its
                // timestamp and so restarts the window for that type.
                Logger.v("Updating transition state without polling:" + transitionAsString(lastTransitionType));

                // Update transition type within transition state
                setTransition(geofenceId, transitionType);
            }
        }

        if ( ! isPollWithTransition ) {
            Logger.v("Not polling for geofence with id:" + geofenceId);

            Logger.v("Last transition was :" + transitionAsString(lastTransitionType));

            Logger.v("New transition is:" + transitionAsString(transitionType));
        }

        // True only when the type changed and the window has passed; the transition is not
        // recorded here in that case.
        return isPollWithTransition;
    }

    public static String transitionAsString(int transitionType) {

        /*
int GEOFENCE_TRANSITION_DWELL
Geofence transition: the user remained in a geofence after a specified loitering period.
Constant Value: 4 (0x00000004)

int GEOFENCE_TRANSITION_ENTER
Geofence transition: the user entered a geofence.
Constant Value: 1 (0x00000001)

int GEOFENCE_TRANSITION_EXIT
Geofence transition: the user exited a geofence.
Constant Value: 2 (0x00000002)*/

        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_DWELL :
                return "DWELL";

            case Geofence.GEOFENCE_TRANSITION_ENTER :
                return "ENTER";

            case Geofence.GEOFENCE_TRANSITION_EXIT :
                return "EXIT";
        }

        return "UNKNOWN";
    }

    boolean isTransitionOutsideOfTimeThreshold(String geofenceId, int transitionType) {

        boolean isOutsideOfTransitionIgnoreTime = false;

        Calendar transitionTimeThreshold = Calendar.getInstance();

        Logger.v("Time zone:" + transitionTimeThreshold.getTimeZone());
        Logger.v("Current time:" + transitionTimeThreshold);

        Logger.v("Current ignore period:" + transitionIgnorePeriod);

        // Example: at 12:00:00 with 300 seconds the threshold is 11:55:00; a stored time of
        // 11:57:00 is not earlier, so the transition counts as flapping and false is returned.
        transitionTimeThreshold.add( Calendar.SECOND, -transitionIgnorePeriod);

        Logger.v("Time after offset:" + transitionTimeThreshold);

        long lastTransitionTime = getLastTransitionTimeForGeofence(geofenceId, transitionType);

        // Long.MAX_VALUE is the getter's default for a missing key, so a fence with no time
        // recorded for this type is always outside the window.
        if (Long.MAX_VALUE != lastTransitionTime) {

            if (lastTransitionTime < transitionTimeThreshold.getTimeInMillis()) {
                isOutsideOfTransitionIgnoreTime = true;
            }
            else {
                Logger.d("Geofence: " + geofenceId + " transition state flapping, so ignored (" + lastTransitionTime + " > " + transitionTimeThreshold + ")");
            }
        }
        else {
            isOutsideOfTransitionIgnoreTime = true;
        }

        return isOutsideOfTransitionIgnoreTime;
    }

    private  String transitionTimeKey(int transitionType) {
        String timeKey;
        // ENTER, DWELL and any other type share the entry timestamp key; only EXIT has its own.
        if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            timeKey = TransitionTimeExit;
        }
        else {
            timeKey = TransitionTimeEntry;
        }
        return timeKey;
    }

    void setTransition(String geofenceId, int transitionType) {

        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putInt(geofenceId + TransitionType, transitionType);

        // Only this type's timestamp is overwritten; the other type keeps its last time. apply
        // writes asynchronously.
        editor.putLong(geofenceId + transitionTimeKey(transitionType), System.currentTimeMillis());

        editor.apply();
    }

    int getLastTransitionForGeofence(String geofenceId) {
        return mPrefs.getInt(geofenceId + TransitionType, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    long getLastTransitionTimeForGeofence(String geofenceId, int transitionType) {
        return mPrefs.getLong(geofenceId + transitionTimeKey(transitionType), Long.MAX_VALUE);
    }

    void clearTransitionsNotPresentForMonitoring(Map<String, SimpleGeofence> newGeofences) {

        ArrayList<String> geofenceTransitionsToRemove = new ArrayList<>();

        Map<String,?> keys = mPrefs.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {

            String existingGeofenceId = getGeofenceId(entry.getKey());

            if ( !newGeofences.containsKey(existingGeofenceId) ) {

                Logger.v("removing: " + entry.getKey() );

                geofenceTransitionsToRemove.add(entry.getKey());
            }
        }

        // Removals are collected first and committed in one edit; with nothing to remove, no
        // editor is opened.
        if ( geofenceTransitionsToRemove.size() > 0) {

            SharedPreferences.Editor editor = mPrefs.edit();

            for ( String key : geofenceTransitionsToRemove) {
                editor.remove(key);
            }

            editor.apply();
        }

    }

    // Strips the stored key suffix to get back the geofence id
    String getGeofenceId(String entryKey) {
        // Splitting on the suffix alternatives leaves the id as the first piece, e.g.
        // fence7TransitionTimeExit gives fence7.
        String regEx = TransitionTimeEntry + "|" + TransitionTimeExit + "|" + TransitionType;
        return entryKey.split(regEx)[0];
    }

    public boolean hasStateTriggeredWithinTimeFrame(String geofenceId, int transitionType) {
        int lastTransitionType = getLastTransitionForGeofence(geofenceId);
        boolean isWithinTimePeriod = isTransitionOutsideOfTimeThreshold(geofenceId, transitionType);
        return isWithinTimePeriod;
    }

    public void updateTransactionStateForRegion(String geofenceId, int transitionType) {
        // Records the type and current time without any flapping check.
        setTransition(geofenceId,transitionType);
    }

}
