/*
 * Relays IronSource interstitial events to Provider_IronSourceBackend while holding the
 * NativeGameLib lock. Ready and load-failure events become InterstitialAdLoaded(true/false). A
 * normal close becomes InterstitialAdClosed(true), and a show failure becomes
 * InterstitialAdClosed(false). Open, show-success and click events are ignored.
 */
package com.taltatia.mortar;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

class IronSource_InterstitialListener implements InterstitialListener
{
	@Override
	public void onInterstitialAdReady()
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_IronSourceBackend.InterstitialAdLoaded(true);
        }
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_IronSourceBackend.InterstitialAdLoaded(false);
        }
    }

	@Override
	public void onInterstitialAdOpened()
	{
	}

	@Override
	public void onInterstitialAdClosed()
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_IronSourceBackend.InterstitialAdClosed(true);
        }
    }

	@Override
	public void onInterstitialAdShowSucceeded()
	{
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError error)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            // A failed show is reported on the close channel with false, so native waits for one
            // close result whether the ad appeared or not.
            Provider_IronSourceBackend.InterstitialAdClosed(false);
        }
    }

	@Override
	public void onInterstitialAdClicked()
	{
	}
}
