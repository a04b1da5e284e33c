/*
 * Persists the location state in a private SharedPreferences file and holds the geo configuration
 * in memory. A server config JSON is stored as text by saveGeoDataConfig and copied into the
 * public fields by assignGeoDataConfig. The constructor replays the stored copy, so the field
 * defaults hold only until some config has been saved. Each saved location is a group of keys
 * sharing a name prefix, and the provider key marks that the group exists. Geofence regions are
 * kept as a raw JSON array and parsed into SimpleGeofence objects on every lookup.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSettings {
    public SharedPreferences mLocPrefs;
    private GeofenceTransitionState mGeofenceTransitionState;

    private static final String LOCATION_DATA_FILE = "OL_Location_Data";

    private static final String LocationUpdatesRegisteredKey = "LocationUpdatesRegisteredKey";
    final String CurrentPollNumberKey = "CurrentPollNumberKey";
    final String ScheduledPollTimeKey = "ScheduledPollTimeKey";
    final String PollBackOffIndexKey = "PollBackOffIndexKey";
    final String LastEvaluationKey = "LastEvaluationKey";
    final String GeoFenceRequestLocation = "GeoFenceRequest";
    final String GeofenceRequestSuccessTime = "GeofenceRequestSuccessTime";
    final String GeofenceRequestAttemptTime = "GeofenceRequestAttemptTime";

    final String LocationProvider = "LocationProvider";
    final String LocationLat = "LocLat";
    final String LocationLong = "LocLong";
    final String LocationAccuracy = "LocationAccuracy";

    final String GeoRegionsKey = "GeoRegionsKey";
    final String GeoDataKey = "GeoDataKey";

    public enum GeoMode {
        Unknown,
        Mode1,
        Mode2
    }

    /**
     * These defaults apply until assignGeoDataConfig overrides them; 1440 * 60 is 86400 seconds,
     * one day, and the back-off default is 60 seconds.
     */
    public GeoMode geoMode = GeoMode.Mode2;
    public long significantDistanceMeters = 1000;
    public long significantTimeSeconds = 1440 * 60;
    public long currentPollBackOffSeconds = 1 * 60;
    public int maxGpsRequestsPerDay = 2000;
    private static final String MAX_HORIZONTAL_ACCURACY_KEY = "max_location_request_retry";
    private static final String DESIRED_HORIZONTAL_ACCURACY_KEY = "desired_horizontal_accuracy";

    private int maxLocationRequestRetry = 30;
    private int desiredHorizontalAccuracy = 66;

    /**
     * Filled only from polling_backoff_timeperiods_list, so it stays empty until a config holding
     * that array is assigned.
     */
    public List<Long> pollingBackoff = new ArrayList<>();

    public LocationSettings(Context context) {
        mLocPrefs = context.getSharedPreferences(LOCATION_DATA_FILE, Context.MODE_PRIVATE);
        // The transition state must exist before the stored config is replayed, because
        // assignGeoDataConfig writes its transitionIgnorePeriod.
        mGeofenceTransitionState = new GeofenceTransitionState(context);
        restoreGeoDataConfig();
    }

    boolean isLocationUpdatesRegistered() {
        return mLocPrefs.getBoolean(LocationUpdatesRegisteredKey, false);
    }

    void setIsLocationUpdatesRegistered(boolean isRegistered) {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.putBoolean(LocationUpdatesRegisteredKey, isRegistered);
        locEditor.apply();
    }

    public int getMaxLocationRequestRetry() {
        return maxLocationRequestRetry;
    }

    public int getDesiredHorizontalAccuracy() {
        return desiredHorizontalAccuracy;
    }

    /**
     * Returns the stored count only when the stored day of year equals today's. Otherwise,
     * including the first call when no day is stored yet, it records today and returns 0 without
     * writing the count. Only DAY_OF_YEAR is compared, so the same day number in another year
     * counts as today.
     */
    public int getPollsToday() {
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Logger.v("Current poll day:" + currentDay);
        int dayOfPolling = getDayOfPolling();
        int numberOfPollsToday = 0;
        if (Integer.MAX_VALUE == dayOfPolling || currentDay != dayOfPolling) {
            setDayOfPolling(currentDay);
        } else {
            numberOfPollsToday = getCurrentNumberOfPolls();
        }
        return numberOfPollsToday;
    }

    void setCurrentNumberOfPolls(int numberOfPolls) {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.putInt(CurrentPollNumberKey, numberOfPolls);
        locEditor.apply();
    }

    int getCurrentNumberOfPolls() {
        // Integer.MAX_VALUE stands for no count stored yet, and callers see it as is.
        return mLocPrefs.getInt(CurrentPollNumberKey, Integer.MAX_VALUE);
    }

    void setDayOfPolling(int currentTime) {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.putInt(ScheduledPollTimeKey, currentTime);
        locEditor.apply();
    }

    int getDayOfPolling() {
        // Holds a day of year from getPollsToday, not a time, despite the key name;
        // Integer.MAX_VALUE means no day stored.
        return mLocPrefs.getInt(ScheduledPollTimeKey, Integer.MAX_VALUE);
    }

    public void assignGeoDataConfig(JSONObject geoDataConfig) {
        try {
            // geo_mode indexes the enum by its position, and a missing key defaults to 2 (Mode2).
            // A mode this version does not know keeps the current one.
            int mode = geoDataConfig.optInt("geo_mode", 2);
            if (mode >= 0 && mode < GeoMode.values().length) {
                geoMode = GeoMode.values()[mode];
            }
            // Each getter below throws on a missing or non-numeric key. The catch then keeps the
            // new values of fields already assigned and leaves the later fields unchanged.
            significantTimeSeconds = geoDataConfig.getLong("significant_timeperiod_s");
            significantDistanceMeters = geoDataConfig.getLong("significant_distance_m");
            maxGpsRequestsPerDay = geoDataConfig.getInt("max_gps_requests_per_day");
            mGeofenceTransitionState.transitionIgnorePeriod = geoDataConfig.getInt("polling_geostatechangeignore_timeperiod_s");
            assignAccuracySettingsIfExist(geoDataConfig);
            // The list is replaced before the array is read, so a config without
            // polling_backoff_timeperiods_list leaves it empty instead of keeping the old values.
            pollingBackoff = new ArrayList<>();
            JSONArray polling = geoDataConfig.getJSONArray("polling_backoff_timeperiods_list");

            for (int i = 0; i < polling.length(); i++) {
                pollingBackoff.add(polling.getLong(i));
            }

        } catch (JSONException e) {
            Logger.e("Exception parsing geo region config json:" + e.toString());
        }
    }

    /**
     * Either key may be absent, and the current value is then kept; a key that is present but not
     * an int throws to assignGeoDataConfig, which logs it.
     */
    void assignAccuracySettingsIfExist(JSONObject geoDataConfig) throws JSONException {
        if (geoDataConfig.has(DESIRED_HORIZONTAL_ACCURACY_KEY)) {
            desiredHorizontalAccuracy = geoDataConfig.getInt(DESIRED_HORIZONTAL_ACCURACY_KEY);
        } else {
            Logger.d("Using default value for desired horizontal accuracy:" + desiredHorizontalAccuracy);
        }
        if (geoDataConfig.has(MAX_HORIZONTAL_ACCURACY_KEY)) {
            maxLocationRequestRetry = geoDataConfig.getInt(MAX_HORIZONTAL_ACCURACY_KEY);
        } else {
            Logger.d("Using default value for maximum location request retries:" + maxLocationRequestRetry);
        }

    }

    public void setPollBackOffIndex(int index) {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.putInt(PollBackOffIndexKey, index);
        locEditor.apply();
    }

    public int getPollBackOffIndex() {
        // Integer.MAX_VALUE means no index has been stored.
        return mLocPrefs.getInt(PollBackOffIndexKey, Integer.MAX_VALUE);
    }

    public void setLastEvaluation(Location location) {
        setLocation(LastEvaluationKey, location);
    }

    public Location getLastEvaluation() {
        return getLocation(LastEvaluationKey);
    }

    void setGeofenceRequestLocation(Location location) {
        setLocation(GeoFenceRequestLocation, location);
    }

    void setGeofenceRequestSuccessTime() {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        // Milliseconds since the epoch; the getter's default of 0 means no success has been
        // recorded.
        locEditor.putLong(GeofenceRequestSuccessTime, System.currentTimeMillis());
        locEditor.apply();
    }

    public long getGeofenceRequestSuccessTime() {
        return mLocPrefs.getLong(GeofenceRequestSuccessTime, 0);
    }

    void setGeofenceRequestAttemptTime() {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.putLong(GeofenceRequestAttemptTime, System.currentTimeMillis());
        locEditor.apply();
    }

    long getGeofenceRequestAttemptTime() {
        return mLocPrefs.getLong(GeofenceRequestAttemptTime, 0);
    }

    /**
     * Removing the key makes getGeofenceRequestAttemptTime return 0 again.
     */
    void clearGeofenceRequestAttemptTime() {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        locEditor.remove(GeofenceRequestAttemptTime);
        locEditor.apply();
    }

    public Location getGeofenceRequestLocation() {
        return getLocation(GeoFenceRequestLocation);
    }

    void removeGeofenceRequestLocationIfExists() {
        removeLocationIfExists(GeoFenceRequestLocation);
    }

    /**
     * Existence is judged by the provider key alone. The accuracy entry is left in place, but
     * getLocation returns null once the provider is gone, so it is not read.
     */
    void removeLocationIfExists(String name) {
        String locationProvider = mLocPrefs.getString(name + LocationProvider, null);
        if (locationProvider != null) {
            SharedPreferences.Editor locEditor = mLocPrefs.edit();
            locEditor.remove(name + LocationLat);
            locEditor.remove(name + LocationLong);
            locEditor.remove(name + LocationProvider);
            locEditor.apply();
        }
    }

    /**
     * Returns null when no provider was saved under the name. Coordinates are stored as the raw
     * bits of the doubles, so they round-trip exactly; a missing coordinate key yields the bits of
     * Long.MAX_VALUE, which decode to NaN, and a missing accuracy gives Float.MAX_VALUE.
     */
    Location getLocation(String name) {
        Location location = null;
        String locationProvider = mLocPrefs.getString(name + LocationProvider, null);
        if (locationProvider != null) {
            location = new Location(locationProvider);
            location.setLongitude(Double.longBitsToDouble(mLocPrefs.getLong(name + LocationLong, Long.MAX_VALUE)));
            location.setLatitude(Double.longBitsToDouble(mLocPrefs.getLong(name + LocationLat, Long.MAX_VALUE)));
            location.setAccuracy(mLocPrefs.getFloat(name + LocationAccuracy, Float.MAX_VALUE));
        }
        return location;
    }

    void setLocation(String name, Location location) {
        SharedPreferences.Editor locEditor = mLocPrefs.edit();
        // All four keys go through one editor, so a single apply writes them together.
        locEditor.putLong(name + LocationLat, Double.doubleToLongBits(location.getLatitude()));
        locEditor.putLong(name + LocationLong, Double.doubleToLongBits(location.getLongitude()));
        locEditor.putFloat(name + LocationAccuracy, location.getAccuracy());
        locEditor.putString(name + LocationProvider, location.getProvider());
        locEditor.apply();
    }

    public void saveGeoRegions(JSONArray geoRegions) {
        SharedPreferences.Editor configEditor = mLocPrefs.edit();
        // Stored without validation; the text is parsed only on read, by restoreGeofences.
        configEditor.putString(GeoRegionsKey, geoRegions.toString());
        configEditor.apply();
    }

    /**
     * Rebuilds the full map from preferences on each call; returns null when the id is unknown or
     * the stored JSON cannot be parsed.
     */
    public SimpleGeofence loadGeoFence(String id) {
        Map<String, SimpleGeofence> geofenceObjects = restoreGeofences();
        return (SimpleGeofence) geofenceObjects.get(id);
    }

    /**
     * Stored text that does not parse as an array is logged and gives an empty map, the same as
     * when nothing was saved.
     */
    public Map<String, SimpleGeofence> restoreGeofences() {
        Map<String, SimpleGeofence> simpleGeofences = new HashMap<>();
        JSONArray geoRegionsJson = null;
        String geoRegionsData = mLocPrefs.getString(GeoRegionsKey, null);
        if (geoRegionsData != null) {
            try {
                geoRegionsJson = new JSONArray(geoRegionsData);
            } catch (JSONException e) {
                Logger.d("Error restoring geo Regions json:" + e.toString());
            }
        }
        if (geoRegionsJson != null) {
            getGeofencesFromJson(simpleGeofences, geoRegionsJson);
        }
        return simpleGeofences;
    }

    /**
     * Each element needs id, segmentworks_id, name, latitude, longitude and radius. An element
     * that lacks one is logged and skipped while the rest still load. A later element with a
     * repeated id replaces the earlier one. Every fence watches both enter and exit transitions.
     */
    void getGeofencesFromJson(Map<String, SimpleGeofence> simpleGeofences, JSONArray geoRegions) {
        for (int i = 0; i < geoRegions.length(); i++) {
            SimpleGeofence simpleGeofence = null;
            try {
                JSONObject geoRegion = geoRegions.getJSONObject(i);
                simpleGeofence = new SimpleGeofence(
                        geoRegion.getString("id"),
                        geoRegion.getString("segmentworks_id"),
                        geoRegion.getString("name"),
                        geoRegion.getDouble("latitude"),
                        geoRegion.getDouble("longitude"),
                        (float) geoRegion.getDouble("radius"),
                        Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT);


            } catch (JSONException e) {
                Logger.e("Error creating geo fences from geo regions json", e);
            }
            if (simpleGeofence != null) {
                simpleGeofences.put(simpleGeofence.getId(), simpleGeofence);
            }
        }
    }

    public void saveGeoDataConfig(JSONObject geoDataConfig) {
        SharedPreferences.Editor configEditor = mLocPrefs.edit();
        // Only stores the text; call assignGeoDataConfig as well for the values to take effect
        // before the next construction.
        configEditor.putString(GeoDataKey, geoDataConfig.toString());
        configEditor.apply();
    }

    /**
     * Runs from the constructor; with nothing stored, or with unparseable text, the field defaults
     * stay.
     */
    public void restoreGeoDataConfig() {
        JSONObject geoConfig = null;
        String geoConfigData = mLocPrefs.getString(GeoDataKey, null);
        if (geoConfigData != null) {
            try {
                geoConfig = new JSONObject(geoConfigData);
            } catch (JSONException e) {
                Logger.d("Error restoring geo config json:" + e.toString());
            }
        }
        if (geoConfig != null) {
            assignGeoDataConfig(geoConfig);
        }
    }

    public GeofenceTransitionState getGeofenceTransitionState() {
        return mGeofenceTransitionState;
    }
}
