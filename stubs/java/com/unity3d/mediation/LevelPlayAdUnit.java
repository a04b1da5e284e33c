// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
// What the interstitial and rewarded ad objects share: loading, readiness and the played ad's impression.
package com.unity3d.mediation;

import android.os.Handler;

public abstract class LevelPlayAdUnit
{
    private static final Double REVENUE = 0.0;

    private final String mAdUnitId;
    private final LevelPlay.AdFormat mFormat;
    private LevelPlayAdInfo mLoaded = null;

    protected LevelPlayAdUnit(String adUnitId, LevelPlay.AdFormat format)
    {
        mAdUnitId = adUnitId;
        mFormat = format;
    }

    protected static Handler handler()
    {
        return LevelPlay.s_handler;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public boolean isAdReady()
    {
        return mLoaded != null;
    }

    /** Null when LevelPlay is not initialised: the load fails. */
    protected LevelPlayAdInfo load()
    {
        mLoaded = LevelPlay.s_initialised ? new LevelPlayAdInfo(REVENUE) : null;
        return mLoaded;
    }

    /** Null when nothing is loaded; else the ad is taken and its impression reported. */
    protected LevelPlayAdInfo play()
    {
        LevelPlayAdInfo played = mLoaded;
        mLoaded = null;
        if (played != null)
            LevelPlay.reportImpression(mAdUnitId, mFormat, played);
        return played;
    }
}
