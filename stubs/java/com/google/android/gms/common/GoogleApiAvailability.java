// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability s_instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return s_instance;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        // Always reports success.
        return ConnectionResult.SUCCESS;
    }
}
