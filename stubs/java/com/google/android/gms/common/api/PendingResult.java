// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common.api;

public class PendingResult<R>
{
    private final R mResult;

    public PendingResult(R result)
    {
        mResult = result;
    }

    /**
     * Blocks until the result is there; it always is here. Not to be called on the main thread.
     */
    public R await()
    {
        // No main-thread check here.
        return mResult;
    }

    public void setResultCallback(ResultCallback<R> callback)
    {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
