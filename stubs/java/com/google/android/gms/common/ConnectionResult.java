// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    /**
     * Never offers a resolution here; starting one throws.
     */
    public boolean hasResolution()
    {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
    {
        throw new IllegalStateException("no resolution for error " + mErrorCode);
    }
}
