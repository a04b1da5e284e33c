// Stand-in for Play services location (a device, not served): the location is one a test or run sets; it goes to the listeners and intents registered, and geofences it crosses report their transitions.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices
{
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static final List<LocationListener> s_listeners = new ArrayList<LocationListener>();
    private static final List<PendingIntent> s_intents = new ArrayList<PendingIntent>();
    private static final Map<String, Region> s_regions = new HashMap<String, Region>();
    private static final Map<String, Boolean> s_inside = new HashMap<String, Boolean>();
    private static PendingIntent s_geofenceIntent = null;
    private static Location s_location = null;
    private static Context s_context = null;

    private LocationServices()
    {
    }

    private static PendingResult<Status> done()
    {
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    /** A circular region watched for enter and exit. */
    static final class Region implements Geofence
    {
        final String mId;
        final double mLatitude;
        final double mLongitude;
        final float mRadius;
        final int mTransitions;

        Region(String id, double latitude, double longitude, float radius, int transitions)
        {
            mId = id;
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            mTransitions = transitions;
        }

        @Override
        public String getRequestId() { return mId; }

        boolean contains(Location location)
        {
            float[] distance = new float[1];
            Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= mRadius;
        }
    }

    /**
     * The device's location moves here (the test's or run's call): listeners and intents registered are
     * told, and the geofences crossed report their transitions.
     */
    public static void setLocation(Context context, Location location)
    {
        synchronized (LocationServices.class)
        {
            s_context = context.getApplicationContext();
            s_location = new Location(location);
        }
        // Listeners run on the main looper, not, as in Play services, on the looper of the
        // registering thread.
        s_handler.post(() -> {
            for (LocationListener listener : new ArrayList<LocationListener>(s_listeners))
                listener.onLocationChanged(location);
            for (PendingIntent intent : new ArrayList<PendingIntent>(s_intents))
                send(intent, new Intent().putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, location));
            checkRegions(location);
        });
    }

    private static void checkRegions(Location location)
    {
        ArrayList<String> entered = new ArrayList<String>();
        ArrayList<String> exited = new ArrayList<String>();
        for (Region region : new ArrayList<Region>(s_regions.values()))
        {
            boolean inside = region.contains(location);
            Boolean was = s_inside.put(region.mId, inside);
            // Transition types go unchecked: any crossed region reports enter or exit, and dwell
            // never fires.
            if (was == null ? inside : was != inside)
                (inside ? entered : exited).add(region.mId);
        }
        if (s_geofenceIntent == null)
            return;
        if (!entered.isEmpty())
            send(s_geofenceIntent, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entered));
        if (!exited.isEmpty())
            send(s_geofenceIntent, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, exited));
    }

    private static void send(PendingIntent intent, Intent fillIn)
    {
        try
        {
            intent.send(s_context, 0, fillIn);
        }
        catch (PendingIntent.CanceledException ignored)
        {
        }
    }

    public static final class FusedLocationProviderApi
    {
        public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

        /**
         * The request is ignored: every set location reaches every listener, whatever interval or
         * priority it asks for.
         */
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
        {
            s_listeners.add(listener);
            return done();
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent)
        {
            s_intents.add(intent);
            return done();
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener)
        {
            s_listeners.remove(listener);
            return done();
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent)
        {
            s_intents.remove(intent);
            return done();
        }

        /** Null until a location was set. */
        public Location getLastLocation(GoogleApiClient client)
        {
            synchronized (LocationServices.class)
            {
                return s_location == null ? null : new Location(s_location);
            }
        }
    }

    public static final class GeofencingApi
    {
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent)
        {
            // Each call replaces the one intent for all geofences; Play services keeps each
            // geofence's own.
            s_geofenceIntent = intent;
            for (Geofence geofence : geofences)
                s_regions.put(geofence.getRequestId(), (Region) geofence);
            return done();
        }

        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> ids)
        {
            for (String id : ids)
            {
                s_regions.remove(id);
                s_inside.remove(id);
            }
            return done();
        }
    }
}
