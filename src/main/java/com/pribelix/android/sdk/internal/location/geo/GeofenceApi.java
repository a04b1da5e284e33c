/*
 * Fetches geofence regions for a location from the server and reconciles them with what is being
 * monitored. requestGeofences records the attempt and waits for configuration to finish loading,
 * whatever its status. It then calls getGeoFences, which sends an HTTP GET and retries once after
 * a transport failure or error response. A successful response is parsed into SimpleGeofence
 * objects keyed by id and compared with the stored set by geofencesToRemove. The result goes to
 * the location monitor through processGeofencesForMonitoring and is then persisted with the
 * success time, all through the shared LocationSettings and LocationMonitor.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceApi {

    private Settings settings;
    private HttpClient httpClient;
    private LocationSettings locationSettings;
    private LocationMonitor locationMonitor;

    public GeofenceApi(Settings settings, HttpClient httpClient, LocationSettings locationSettings, LocationMonitor locationMonitor) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.locationSettings = locationSettings;
        this.locationMonitor = locationMonitor;
    }

    public void requestGeofences(final Location location) {
        // The attempt time and location are stored before the asynchronous work starts, so they
        // are recorded even if no request ever completes.
        locationSettings.setGeofenceRequestAttemptTime();
        locationSettings.setGeofenceRequestLocation(location);
        ConfigService configService = ConfigService.getInstance(settings, HttpClient.getInstance(settings.getContext()));
        // The handler ignores the status, so geofences are requested after config loading whether
        // or not it succeeded; passing true allows one retry.
        configService.waitForConfigToLoad(new ConfigService.ConfigCompletionHandler() {
            @Override
            public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {
                getGeoFences(location, true);
            }
        });
    }

    /**
     * isRetry true means one more attempt is allowed: a failed call re-issues itself with false,
     * so each requestGeofences leads to at most two requests.
     */
    void getGeoFences(final Location location, final boolean isRetry) {

        String geofenceUrl;

        try {
            geofenceUrl = PribelixEndpoints.getGeoFenceUrl(
                    settings.getAppKey(),
                    settings.getTrackingId(),
                    location,
                    20);

        } catch (UnsupportedEncodingException e) {
            // An encoding failure ends the request here, with no retry and no success time
            // recorded.
            Logger.e("Could not encode geoFence URL:" + e);
            return;
        }

        Logger.v("New geofeed URL " + geofenceUrl);

        httpClient.httpGet(geofenceUrl, new HttpResponseHandler() {
            @Override
            public void onFailure(IOException ex) {
                Logger.d("Bad response from geo fence request: " + ex);
                if (isRetry) {
                    getGeoFences(location, false);
                }
            }

            @Override
            public void onError(String responseBody, int httpStatusCode) {
                Logger.d("Bad json response from geo fence request: " + responseBody);
                if (isRetry) {
                    getGeoFences(location, false);
                }
            }

            @Override
            public void onResponse(String responseBody) {

                Logger.d("Request Geofences success: " + responseBody);

                try {
                    JSONObject res = new JSONObject(responseBody);

                    // These two calls run before geo_regions is read, so they take effect even
                    // when that key is missing and the JSONException skips the remaining steps.
                    locationSettings.restoreGeoDataConfig();
                    locationMonitor.startSignificantLocationMonitoring();

                    JSONArray data = res.getJSONArray("geo_regions");

                    Map<String, SimpleGeofence> fenceLoookup = new HashMap<>();

                    // Fills fenceLoookup from the region array; its keys are the geofence ids used
                    // both for the removal comparison and for the transition cleanup below.
                    locationSettings.getGeofencesFromJson(fenceLoookup, data);
                    List<String> geofencesToRemove = geofencesToRemove(fenceLoookup);

                    processGeofencesForMonitoring(geofencesToRemove, fenceLoookup);

                    // The raw region array is persisted only after monitoring has been refreshed
                    // from the same data.
                    locationSettings.saveGeoRegions(data);

                    // Drop stored transition states for regions that are no longer monitored
                    locationMonitor.clearTransitionsNotPresentForMonitoring(fenceLoookup);

                    // Reached only when every step above completed without a JSONException.
                    locationSettings.setGeofenceRequestSuccessTime();

                } catch (JSONException ex) {
                    Logger.d( "Exception occured while parsing geo fence json data :" + ex.toString());
                }

            }

        });
    }

    /**
     * Look at the geofences already contained in monitoring and compare with new ids to be added
     * to remove any from monitoring that don't exist in the new ids received from the server
     * @param newGeofences new list of geofences to add to monitoring
     */
    public List<String> geofencesToRemove(Map<String, SimpleGeofence> newGeofences) {

        ArrayList<String> geofencesToRemoveFromMonitoring = new ArrayList<>();

        Map<String, SimpleGeofence> currentGeofences = locationSettings.restoreGeofences();

        // Example: stored ids {A, B} and new ids {B, C} give [A]; an empty stored map gives an
        // empty list, and new ids are never added here.
        for (Map.Entry<String, ?> entry : currentGeofences.entrySet()) {

            String existingGeofenceId = entry.getKey();

            if ( !newGeofences.containsKey(existingGeofenceId) ) {

                Logger.v("removing from monitoring: " + entry.getKey() );
                geofencesToRemoveFromMonitoring.add(entry.getKey());
            }
        }

        return geofencesToRemoveFromMonitoring;
    }

    void processGeofencesForMonitoring(List<String> geofencesToRemove, Map<String, SimpleGeofence> geofencesToAdd) {

        // Every new geofence is converted and sent, including ones already monitored; removals and
        // additions reach the monitor in a single call.
        ArrayList<Geofence> geofencesForMonitoring = new ArrayList<>(geofencesToAdd.size());

        for (SimpleGeofence sg : geofencesToAdd.values()) {
            geofencesForMonitoring.add(sg.toGeofence());
        }

        locationMonitor.refreshGeofenceMonitoring(geofencesToRemove, geofencesForMonitoring);

    }
}
