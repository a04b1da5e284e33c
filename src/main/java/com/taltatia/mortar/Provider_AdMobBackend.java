/*
 * Manages AdMob interstitials per ad unit id and reports their outcomes to native code. LoadAd
 * creates one InterstitialAd per unit on first use, caches it in s_interstitialAds with a
 * CustomAdMobAdListener carrying the same id, and starts the load on the UI thread. The listener's
 * callbacks come back through AdLoaded and AdClosed, which take the NativeGameLib lock before
 * calling native. ShowAd only shows an ad that is cached and loaded. Otherwise it reports
 * AdClosed(false), so LoadAd for the same id must come first.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

class Provider_AdMobBackend
{
    private static String TAG = "com.taltatia.mortar.Provider_AdMobBackend";
    
    /**
     * This cache maps an ad unit id to its one InterstitialAd. Entries are never removed, so
     * repeated LoadAd calls for an id reuse and reload the same object.
     */
    private static Map<String, InterstitialAd> s_interstitialAds = new HashMap<String, InterstitialAd>();

    public static void AdLoaded(String adUnitId, boolean success)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            AdLoadedNative(adUnitId, success);
        }
    }

    private native static void AdLoadedNative(String adUnitId, boolean success);

    public static void AdClosed(String adUnitId, boolean success)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            AdClosedNative(adUnitId, success);
        }
    }

    private native static void AdClosedNative(String adUnitId, boolean success);

    /**
     * Each listener is bound to its ad unit id so callbacks from several units can be told apart
     * on the native side.
     */
    private static InterstitialAd CreateInterstitialAd(String adUnitId)
    {
        InterstitialAd interstitialAd = new InterstitialAd(MortarGameActivity.sActivity);
        interstitialAd.setAdUnitId(adUnitId);
        CustomAdMobAdListener listener = new CustomAdMobAdListener();
        listener.SetAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);

        // The ad is stored before it is returned, so ShowAd can find it later by the same id.
        s_interstitialAds.put(adUnitId, interstitialAd);

        return interstitialAd;
    }

    public static void LoadAd(String adUnitId)
    {
        InterstitialAd interstitialAd = s_interstitialAds.get(adUnitId);
        if (interstitialAd == null)
        {
            interstitialAd = CreateInterstitialAd(adUnitId);
        }

        if (interstitialAd == null)
        {
            AdLoaded(adUnitId, false);
        }
        else
        {
            // The request is built on the calling thread; only loadAd itself is posted to the UI
            // thread.
            AdRequest finalRequest = new AdRequest.Builder().build();

            final InterstitialAd finalAd = interstitialAd;
            MortarGameActivity.sActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finalAd.loadAd(finalRequest);
                    }
                });
        }
    }

    public static void ShowAd(final String adUnitId)
    {
        final InterstitialAd finalAd = s_interstitialAds.get(adUnitId);
        // If ShowAd runs before any LoadAd for this id, native gets AdClosed(id, false) instead of
        // waiting for a show.
        if (finalAd == null)
        {
            Log.e(TAG, "InterstitialAd for " + adUnitId + " does not exist");
            AdClosed(adUnitId, false);
        }
        else
        {
            MortarGameActivity.sActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // isLoaded is checked on the UI thread at show time. A load that has not
                    // finished yet gives AdClosed(false) rather than a deferred show.
                    if (!finalAd.isLoaded())
                    {
                        Log.e(TAG, "InterstitialAd is not loaded");
                        AdClosed(adUnitId, false);
                    }
                    else
                    {
                        finalAd.show();
                    }
                }

            });
        }
    }
}
