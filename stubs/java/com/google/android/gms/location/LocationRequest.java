// Stand-in for Play services location (a device, not served): the location is one a test or run sets; it goes to the listeners and intents registered, and geofences it crosses report their transitions.
package com.google.android.gms.location;

public class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) { return this; }

    public LocationRequest setInterval(long millis) { return this; }

    public LocationRequest setFastestInterval(long millis) { return this; }

    public LocationRequest setExpirationDuration(long millis) { return this; }

    public LocationRequest setSmallestDisplacement(float meters) { return this; }
}
