// Stand-in for Play services location (a device, not served): the location is one a test or run sets; it goes to the listeners and intents registered, and geofences it crosses report their transitions.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
    void onLocationChanged(Location location);
}
