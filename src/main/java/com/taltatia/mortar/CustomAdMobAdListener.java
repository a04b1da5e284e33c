/*
 * Forwards AdMob interstitial load and close events to Provider_AdMobBackend, tagged with the ad
 * unit id set through SetAdUnitId. Open and left-application events are ignored.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class CustomAdMobAdListener extends AdListener
{
    private static String TAG = "com.taltatia.mortar.CustomAdMobAdListener";
    
    private String m_adUnitId = "";

    public void SetAdUnitId(String adUnitId)
    {
        m_adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        Log.d(TAG, "ad failed to load, code: " + errorCode);
        // A failed load is reported as AdLoaded(false), not as a close, so native sees it on the
        // same channel as a successful load.
        Provider_AdMobBackend.AdLoaded(m_adUnitId, false);
    }

    @Override
    public void onAdClosed()
    {
        // Every close counts as a success; AdMob interstitials carry no reward verdict here.
        Provider_AdMobBackend.AdClosed(m_adUnitId, true);
    }

    @Override
    public void onAdLoaded()
    {
        Log.d(TAG, "ad loaded successfully");
        Provider_AdMobBackend.AdLoaded(m_adUnitId, true);
    }

    @Override
    public void onAdLeftApplication()
    {
    }

    @Override
    public void onAdOpened()
    {
    }
}
