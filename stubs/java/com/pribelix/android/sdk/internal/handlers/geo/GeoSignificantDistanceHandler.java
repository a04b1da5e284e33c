// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers.geo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.internal.handlers.ServiceHandler;
import com.pribelix.android.sdk.internal.location.geo.GeoLocationService;

/** The device moved far, or long enough has passed: its location is evaluated. */
public class GeoSignificantDistanceHandler implements ServiceHandler
{
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        Location location = intent.getParcelableExtra(LocationServices.FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        if (location != null)
            GeoLocationService.geoLocationService(context).receivedLocation(location, false);
    }
}
