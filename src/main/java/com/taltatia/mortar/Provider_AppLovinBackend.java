/*
 * Backs native calls for AppLovin rewarded ads through a singleton created on the UI thread by
 * Initialise. LoadAd builds a fresh CustomAppLovingRewardedAd each time and stores it in
 * s_instance.m_rewardedAd. ShowAd shows that wrapper, or reports AdClosed(false) if there is none.
 * The wrapper reports load and close outcomes through the native AdLoaded and AdClosed, and calls
 * OnClose to drop the stored reference. The instance registers as a MortarActivityEventListener,
 * but all of its lifecycle handlers are empty.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;

class Provider_AppLovinBackend implements MortarActivityEventListener
{
    /**
     * This is the current ad wrapper: it is set by LoadAd and cleared by OnClose after a close or
     * a failed load.
     */
    private CustomAppLovingRewardedAd   m_rewardedAd = null;

    //*****************************************************************************
    // s_instance
    //*****************************************************************************
    private static Provider_AppLovinBackend  s_instance = null;

    //**************************************************************************************************
    // AdLoaded
    //**************************************************************************************************
    public native static void AdLoaded(boolean success);

    //**************************************************************************************************
    // AdClosed
    //**************************************************************************************************
    public native static void AdClosed(boolean success);

    //*****************************************************************************
    // Destroy
    //*****************************************************************************
    public static void Destroy()
    {
        // Only the static reference is dropped. The registered event listener and any current
        // wrapper are not touched, and a later Initialise will create a new instance.
        s_instance = null;
    }

    //*****************************************************************************
    // GetErrorAsString
    //*****************************************************************************
    public static String GetErrorAsString(int errorCode)
    {
        String errorString;

        // Maps AppLovin error codes to readable names for logging only. For example, -103 returns
        // "NO_NETWORK", and any code not listed, such as 5, returns "UNKNOWN_ERROR".
        switch(errorCode)
        {
            case -1:
                errorString = "UNSPECIFIED_ERROR";
                break;
            case -6:
                errorString = "UNABLE_TO_RENDER_AD";
                break;
            case -102:
                errorString = "FETCH_AD_TIMEOUT";
                break;
            case -103:
                errorString = "NO_NETWORK";
                break;
            case -200:
                errorString = "UNABLE_TO_PRECACHE_RESOURCES";
                break;
            case -201:
                errorString = "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
                break;
            case -202:
                errorString = "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
                break;
            case -300:
                errorString = "INCENTIVIZED_NO_AD_PRELOADED";
                break;
            case -400:
                errorString = "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
                break;
            case -500:
                errorString = "INCENTIVIZED_SERVER_TIMEOUT";
                break;
            case -600:
                errorString = "INCENTIVIZED_USER_CLOSED_VIDEO";
                break;
            case -700:
                errorString = "UNABLE_TO_PREPARE_NATIVE_AD";
                break;
            case 204:
                errorString = "NO_FILL";
                break;
            default:
                errorString = "UNKNOWN_ERROR";
        }

        return errorString;
    }

    //*****************************************************************************
    // Initialise
    //*****************************************************************************
    public static void Initialise()
    {
        // s_instance is assigned only inside the posted runnable. LoadAd, ShowAd and OnClose
        // dereference it, so Initialise's runnable must run before theirs. Posting to the UI
        // thread in call order gives this when Initialise is called first.
        if (s_instance == null)
        {
            MortarGameActivity.sActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        s_instance = new Provider_AppLovinBackend();
                        // The SDK is initialised with the activity on the UI thread, before the
                        // backend registers for activity events.
                        AppLovinSdk.initializeSdk(MortarGameActivity.sActivity);

                        // Registration ties this instance to the activity's lifecycle callbacks,
                        // all of which are empty below.
                        MortarGameActivity.RegisterMortarActivityEventListener(s_instance);
                        Log.d("Provider_AppLovinBackend", "AppLovin: Initialisation complete");
                    }
                });
        }
    }

    //*****************************************************************************
    // LoadAd
    //*****************************************************************************
    public static void LoadAd()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each load creates a new interstitial and wrapper, replacing any earlier one
                // without closing it.
                AppLovinIncentivizedInterstitial rewardedAd = AppLovinIncentivizedInterstitial.create(MortarGameActivity.sActivity);
                s_instance.m_rewardedAd = new CustomAppLovingRewardedAd(rewardedAd);
                s_instance.m_rewardedAd.Load();
            }
        });
    }

    //*****************************************************************************
    // OnClose
    //*****************************************************************************
    public static void OnClose()
    {
        // This is called by the wrapper after a close or a failed load, so ShowAd then sees null
        // and reports failure.
        s_instance.m_rewardedAd = null;
    }

    //*****************************************************************************
    // ShowAd
    //*****************************************************************************
    public static void ShowAd()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("Provider_AppLovinBackend", "AppLovin: ShowAd()");
                    // The wrapper is read on the UI thread, after any LoadAd runnable posted
                    // earlier has already stored it.
                    CustomAppLovingRewardedAd rewardedAd = s_instance.m_rewardedAd;
                    if ( rewardedAd != null )
                    {
                        rewardedAd.Show();
                    }
                    else
                    {
                        // AdClosed here is the native method itself, so the lock has to be taken
                        // at this call site.
                        synchronized (NativeGameLib.GetSyncObj())
                        {
                            AdClosed(false);
                        }
                    }
                }
            });
    }

    //*****************************************************************************
    // OnBackPressed
    //*****************************************************************************
    public void OnBackPressed()
    {
    }

    /**
     * These overrides satisfy MortarActivityEventListener; none of them does any work for
     * AppLovin.
     */
    @Override
    public void OnMortarActivityDestory(Activity activity)
    {
    }

    @Override
    public void OnMortarActivityPause(Activity activity)
    {
    }

    public static void onPause()
    {
    }

    @Override
    public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void OnMortarActivityResume(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    @Override
    public void OnMortarActivityStart(Activity activity)
    {
    }

    @Override
    public void OnMortarActivityStop(Activity activity)
    {
    }
}
