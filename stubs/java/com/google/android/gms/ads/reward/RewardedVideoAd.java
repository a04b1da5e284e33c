// Stand-in for Google Mobile Ads, legacy API (an ad service, not served): ads load, show and close at once.
// The video is watched to the end, so the viewer is rewarded.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        Log.i("GoogleMobileAds", "Loading rewarded video " + adUnitId);
        mHandler.post(() -> {
            mLoaded = true;
            mListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        mLoaded = false;
        // Every callback fires at once, the reward included, with nothing shown.
        mHandler.post(() -> {
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewarded(new RewardItem());
            mListener.onRewardedVideoAdClosed();
        });
    }
}
