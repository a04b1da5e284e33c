// Stand-in for Google Mobile Ads, legacy API (an ad service, not served): ads load, show and close at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        // Reports loaded on the next main-thread turn with no network request, unlike the real ad.
        mHandler.post(() -> {
            mLoaded = true;
            mListener.onAdLoaded();
        });
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        Log.i("GoogleMobileAds", "Showing interstitial " + mAdUnitId);
        mLoaded = false;
        mHandler.post(() -> {
            mListener.onAdOpened();
            mListener.onAdClosed();
        });
    }
}
