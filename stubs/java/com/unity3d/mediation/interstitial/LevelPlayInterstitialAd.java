// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdUnit;

public class LevelPlayInterstitialAd extends LevelPlayAdUnit
{
    private LevelPlayInterstitialAdListener mListener;

    public LevelPlayInterstitialAd(String adUnitId)
    {
        super(adUnitId, LevelPlay.AdFormat.INTERSTITIAL);
    }

    public void setListener(LevelPlayInterstitialAdListener listener)
    {
        mListener = listener;
    }

    public void loadAd()
    {
        handler().post(() -> {
            LevelPlayAdInfo info = load();
            if (info == null)
                mListener.onAdLoadFailed(new LevelPlayAdError());
            else
                mListener.onAdLoaded(info);
        });
    }

    public void showAd(Activity activity, String placement)
    {
        handler().post(() -> {
            LevelPlayAdInfo info = play();
            if (info == null)
            {
                mListener.onAdDisplayFailed(new LevelPlayAdError(), null);
                return;
            }
            mListener.onAdDisplayed(info);
            mListener.onAdClosed(info);
        });
    }
}
