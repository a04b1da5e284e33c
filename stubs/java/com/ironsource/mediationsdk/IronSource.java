// Stand-in for the legacy ironSource SDK (an ad service, not served): rewarded videos are available once initialised, interstitials load on request, and shown ads play to the end.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource
{
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static final String TAG = "IronSource";
    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener s_rewardedListener = null;
    private static InterstitialListener s_interstitialListener = null;
    private static boolean s_initialised = false;
    private static boolean s_videoAvailable = false;
    private static boolean s_interstitialReady = false;

    private IronSource()
    {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        s_rewardedListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        s_interstitialListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
    {
        Log.i(TAG, "init " + appKey);
        s_handler.post(() -> {
            s_initialised = true;
            setVideoAvailable(true);
        });
    }

    private static void setVideoAvailable(boolean available)
    {
        s_videoAvailable = available;
        s_rewardedListener.onRewardedVideoAvailabilityChanged(available);
    }

    public static boolean isRewardedVideoAvailable()
    {
        return s_videoAvailable;
    }

    public static void showRewardedVideo()
    {
        s_handler.post(() -> {
            if (!s_videoAvailable)
            {
                s_rewardedListener.onRewardedVideoAdShowFailed(new IronSourceError("no video available"));
                return;
            }
            setVideoAvailable(false);
            // All callbacks fire at once in one post; in the real SDK they follow playback, and
            // onRewardedVideoAdRewarded may come before or after onRewardedVideoAdClosed.
            s_rewardedListener.onRewardedVideoAdOpened();
            s_rewardedListener.onRewardedVideoAdStarted();
            s_rewardedListener.onRewardedVideoAdEnded();
            s_rewardedListener.onRewardedVideoAdRewarded(new Placement());
            s_rewardedListener.onRewardedVideoAdClosed();
            // The next video is fetched after this one.
            setVideoAvailable(true);
        });
    }

    public static boolean isInterstitialReady()
    {
        return s_interstitialReady;
    }

    public static void loadInterstitial()
    {
        s_handler.post(() -> {
            if (!s_initialised)
            {
                s_interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("not initialised"));
                return;
            }
            s_interstitialReady = true;
            s_interstitialListener.onInterstitialAdReady();
        });
    }

    public static void showInterstitial()
    {
        s_handler.post(() -> {
            if (!s_interstitialReady)
            {
                s_interstitialListener.onInterstitialAdShowFailed(new IronSourceError("no interstitial loaded"));
                return;
            }
            s_interstitialReady = false;
            s_interstitialListener.onInterstitialAdOpened();
            s_interstitialListener.onInterstitialAdShowSucceeded();
            s_interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void onPause(Activity activity)
    {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity)
    {
        Log.i(TAG, "onResume");
    }
}
