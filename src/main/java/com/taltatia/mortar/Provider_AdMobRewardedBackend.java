/*
 * Drives the single AdMob rewarded-video instance and serves as its listener through the
 * s_instance singleton. Initialise creates the video object and registers the listener on the UI
 * thread. Until that runs, LoadAd reports AdLoaded(false) and ShowAd reports AdClosed(false). Load
 * and show calls are posted to the UI thread, and SDK callbacks report back through AdLoaded and
 * AdClosed, which hold the NativeGameLib lock around the native calls. m_shouldReward carries the
 * reward verdict from the playback callbacks to the close callback.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class Provider_AdMobRewardedBackend implements RewardedVideoAdListener
{
    private static String TAG = "com.taltatia.mortar.Provider_AdMobRewardedBackend";
    
    /**
     * Opened sets this true, started resets it to false, and onRewarded sets it true again. The
     * value at close time is what native receives.
     */
    private boolean m_shouldReward = false;

    /**
     * This is assigned only inside Initialise's UI-thread runnable and stays null until that runs.
     */
    private static RewardedVideoAd s_rewardedVideo = null;

    /**
     * This is created eagerly, so GetInstance never returns null and the flag lives on this one
     * object.
     */
    private static Provider_AdMobRewardedBackend s_instance = new Provider_AdMobRewardedBackend();

    public static Provider_AdMobRewardedBackend GetInstance()
    {
        return s_instance;
    }
    
    public static void AdLoaded(boolean success)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            AdLoadedNative(success);
        }
    }

    private native static void AdLoadedNative(boolean success);
    
    public static void AdClosed(boolean success)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            AdClosedNative(success);
        }
    }

    private native static void AdClosedNative(boolean success);

    public static void Initialise()
    {
        Log.d(TAG, "AdMobRewarded: Initialise()");
        
        // Creation and listener registration both happen on the UI thread, in the same runnable,
        // so the listener is attached before any load is posted after it.
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    s_rewardedVideo = MobileAds.getRewardedVideoAdInstance(MortarGameActivity.sActivity);
                    s_rewardedVideo.setRewardedVideoAdListener(Provider_AdMobRewardedBackend.GetInstance());
                }
            });
    }
    
    public static void LoadAd(final String adUnitId)
    {
        Log.d(TAG, "AdMobRewarded: LoadAd()");
        
        // A missing instance is reported as a failed load straight away on the caller's thread.
        if (s_rewardedVideo == null)
        {
            AdLoaded(false);
        }
        else
        {
            // Unlike the interstitial backend, this takes one shared video object and passes the
            // ad unit id to each loadAd call.
            final AdRequest finalRequest = new AdRequest.Builder().build();
            MortarGameActivity.sActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        s_rewardedVideo.loadAd(adUnitId, finalRequest);
                    }
                });
        }
    }

    public static void ShowAd()
    {
        Log.d(TAG, "AdMobRewarded: ShowAd()");

        // Without an instance, native gets the close result immediately, with no reward.
        if (s_rewardedVideo == null)
        {
            AdClosed(false);
        }
        else
        {
            MortarGameActivity.sActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // isLoaded is checked on the UI thread at show time. An unfinished load
                        // reports AdClosed(false) rather than waiting.
                        if (!s_rewardedVideo.isLoaded())
                        {
                            Log.e(TAG, "RewardedAd is not loaded");
                            AdClosed(false);
                        }
                        else
                        {
                            s_rewardedVideo.show();
                        }
                    }
            
                });
        }
    }
    
    @Override
    public void onRewardedVideoAdLoaded()
    {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoAdLoaded()");
        AdLoaded(true);
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoAdOpened()");
        // Opened sets the flag true. If the ad closes without a start event, the close reports
        // true.
        m_shouldReward = true;
    }
    
    @Override
    public void onRewardedVideoStarted()
    {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoStarted()");
        // Once playback starts, the reward is withheld until onRewarded arrives.
        m_shouldReward = false;
    }
    
    @Override
    public void onRewarded(RewardItem reward)
    {
        Log.d(TAG, "AdMobRewarded: onRewarded()");
        // Trace: opened gives true, started gives false, rewarded gives true, and the close then
        // reports AdClosed(true).
        m_shouldReward = true;
    }
    
    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoAdLeftApplication()");
    }
    
    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoAdClosed()");
        // The flag is not reset after the close; the next show's opened callback sets it again.
        AdClosed(m_shouldReward);
    }
    
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        Log.d(TAG, "AdMobRewarded: onRewardedVideoAdFailedToLoad()");
        // The errorCode is dropped; native only learns that the load failed.
        AdLoaded(false);
    }
}
