// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers.geo;

import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.internal.handlers.ServiceHandler;
import com.pribelix.android.sdk.internal.location.geo.GeoMode1Service;

/** A scheduled poll is due: a location fix is asked for. */
public class GeoPollAlarmReceiver implements ServiceHandler
{
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        final GeoMode1Service service = GeoMode1Service.geoLocationService(context);
        service.getStandardLocation().continuePolling(location -> service.receivedLocation(location, true));
    }
}
