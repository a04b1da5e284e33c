// Stand-in for AdColony 2.x (an ad service, not served): V4VC ads are ready in the configured zones and play to the end.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyV4VCAd extends AdColonyAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdColonyAdListener mListener = null;

    public boolean isReady()
    {
        // Any configured zone counts as ready, unlike AdColony.
        return AdColony.hasZones();
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener)
    {
        mListener = listener;
        return this;
    }

    public void show()
    {
        final boolean ready = isReady();
        mHandler.post(() -> {
            if (ready)
            {
                mListener.onAdColonyAdStarted(this);
                mShown = true;
            }
            mListener.onAdColonyAdAttemptFinished(this);
        });
    }
}
