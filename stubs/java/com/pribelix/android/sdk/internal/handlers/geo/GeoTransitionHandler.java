// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers.geo;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.pribelix.android.sdk.internal.handlers.ServiceHandler;
import com.pribelix.android.sdk.internal.location.geo.GeoLocationService;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionService;

/** The device entered or left regions. */
public class GeoTransitionHandler implements ServiceHandler
{
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError())
            return;
        new GeofenceTransitionService(GeoLocationService.geoLocationService(context)).processEvent(event);
    }
}
