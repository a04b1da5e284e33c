// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common.api;

public interface ResultCallback<R>
{
    void onResult(R result);
}
