// Stand-in for the AppLovin SDK (an ad service, not served): ads load, play to the end and close.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial
{
    private static long s_nextAdId = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AppLovinAd mAd = null;

    private AppLovinIncentivizedInterstitial()
    {
    }

    public static AppLovinIncentivizedInterstitial create(Context context)
    {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener)
    {
        // Loading never fails here; the real SDK can call failedToReceiveAd.
        final long id = s_nextAdId++;
        mHandler.post(() -> {
            mAd = () -> id;
            listener.adReceived(mAd);
        });
    }

    public boolean isAdReadyToDisplay()
    {
        return mAd != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener)
    {
        final AppLovinAd ad = mAd;
        mAd = null;
        mHandler.post(() -> {
            if (ad == null)
            {
                rewardListener.userDeclinedToViewAd(null);
                return;
            }
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100.0, true);
            rewardListener.userRewardVerified(ad, new HashMap<String, String>());
            displayListener.adHidden(ad);
        });
    }
}
