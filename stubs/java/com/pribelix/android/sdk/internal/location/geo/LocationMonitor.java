// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.location.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.ServiceReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Watches the device: its significant moves, and the regions it enters and leaves. */
public class LocationMonitor
{
    static final String GEO_TRANSITION_ACTION = "com.pribelix.android.sdk.location.geo.transition";

    private static LocationMonitor s_instance = null;

    private final Context context;
    private final LocationSettings locationSettings;
    private final SignificantLocation significantLocation;
    private final GoogleApiClient geofenceClient;

    private LocationMonitor(Settings settings, LocationSettings locationSettings)
    {
        this.context = settings.getContext();
        this.locationSettings = locationSettings;
        this.significantLocation = new SignificantLocation(context, locationSettings);
        this.geofenceClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    public static synchronized LocationMonitor getInstance(Settings settings, LocationSettings locationSettings)
    {
        if (s_instance == null)
            s_instance = new LocationMonitor(settings, locationSettings);
        return s_instance;
    }

    /** Starts watching, with the regions already known. */
    void start()
    {
        locationSettings.setIsLocationUpdatesRegistered(true);
        startSignificantLocationMonitoring();
        List<Geofence> known = new ArrayList<Geofence>();
        for (SimpleGeofence geofence : locationSettings.restoreGeofences().values())
            known.add(geofence.toGeofence());
        refreshGeofenceMonitoring(new ArrayList<String>(), known);
    }

    void stop()
    {
        locationSettings.setIsLocationUpdatesRegistered(false);
        significantLocation.connectIfNotConnected();
        refreshGeofenceMonitoring(new ArrayList<String>(locationSettings.restoreGeofences().keySet()), new ArrayList<Geofence>());
    }

    void startSignificantLocationMonitoring()
    {
        significantLocation.connectIfNotConnected();
    }

    void refreshGeofenceMonitoring(List<String> geofencesToRemove, List<Geofence> geofencesToAdd)
    {
        PendingIntent transitions = Utils.createPendingIntent(context, GEO_TRANSITION_ACTION, ServiceReceiver.class);
        if (!geofencesToRemove.isEmpty())
            LocationServices.GeofencingApi.removeGeofences(geofenceClient, geofencesToRemove);
        if (!geofencesToAdd.isEmpty() && locationSettings.isLocationUpdatesRegistered())
            LocationServices.GeofencingApi.addGeofences(geofenceClient, geofencesToAdd, transitions);
    }

    void clearTransitionsNotPresentForMonitoring(Map<String, SimpleGeofence> geofences)
    {
        locationSettings.getGeofenceTransitionState().clearTransitionsNotPresentForMonitoring(geofences);
    }

    /** Records whether the location is inside each known region; true when a change calls for a fresh fix. */
    boolean updateGeofencesStateWithLocation(Location location)
    {
        Map<String, SimpleGeofence> geofences = locationSettings.restoreGeofences();
        boolean poll = false;
        for (SimpleGeofence geofence : geofences.values())
        {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
            int transition = distance[0] <= geofence.getRadius() ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            poll |= locationSettings.getGeofenceTransitionState().isPollWithTransition(geofence.getId(), transition, geofences);
        }
        return poll;
    }

    /** True when one of the regions' transitions calls for a fresh fix. */
    boolean updateTransitionStates(List<String> geofenceIds, int transitionType, Map<String, SimpleGeofence> geofences)
    {
        boolean poll = false;
        for (String id : geofenceIds)
            poll |= locationSettings.getGeofenceTransitionState().isPollWithTransition(id, transitionType, geofences);
        return poll;
    }
}
