// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers;

import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.internal.location.geo.GeoLocationService;

/** After a reboot the geo monitoring, if it was on, is set up again. */
public class BootHandler implements ServiceHandler
{
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        GeoLocationService.geoLocationService(context).restoreRegistrationIfRequired();
    }
}
