// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.location.geo;

import com.google.android.gms.location.Geofence;

/** A region the server gave: its ids, name, centre, radius and the transitions watched. */
public class SimpleGeofence
{
    private final String id;
    private final String segmentworksId;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    public SimpleGeofence(String id, String segmentworksId, String name, double latitude, double longitude, float radius, int transitionTypes)
    {
        this.id = id;
        this.segmentworksId = segmentworksId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }

    public String getId() { return id; }

    public String getSegworksId() { return segmentworksId; }

    public String getName() { return name; }

    double getLatitude() { return latitude; }

    double getLongitude() { return longitude; }

    float getRadius() { return radius; }

    public Geofence toGeofence()
    {
        return new Geofence.Builder().setRequestId(id).setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transitionTypes).build();
    }
}
