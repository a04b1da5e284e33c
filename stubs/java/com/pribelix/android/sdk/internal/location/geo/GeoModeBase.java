// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;

/** What both geo modes share: asking for the regions around the device again when it has moved or they are old. */
public abstract class GeoModeBase
{
    /** Regions are asked for again after this long, or when the device moved further than the significant distance. */
    static final long GEOFENCE_REFRESH_MILLIS = 24L * 3600 * 1000;
    /** A failed request is not retried before this long. */
    static final long GEOFENCE_RETRY_MILLIS = 5L * 60 * 1000;

    protected LocationSettings locationSettings;
    protected LocationMonitor locationMonitor;
    protected GeofenceApi geofenceApi;

    public abstract void registerLocationUpdates(boolean register);

    boolean locationsAreEqual(Location first, Location second)
    {
        return first.getLatitude() == second.getLatitude() && first.getLongitude() == second.getLongitude()
                && first.getAccuracy() == second.getAccuracy();
    }

    void processLocationForUpdatingGeofences(Location location)
    {
        long now = System.currentTimeMillis();
        Location requestedAt = locationSettings.getGeofenceRequestLocation();
        long success = locationSettings.getGeofenceRequestSuccessTime();
        long attempt = locationSettings.getGeofenceRequestAttemptTime();
        boolean moved = requestedAt == null || requestedAt.distanceTo(location) > locationSettings.significantDistanceMeters;
        boolean stale = now - success > GEOFENCE_REFRESH_MILLIS;
        boolean retryDue = attempt <= success || now - attempt > GEOFENCE_RETRY_MILLIS;
        if ((moved || stale) && retryDue)
            geofenceApi.requestGeofences(location);
    }
}
