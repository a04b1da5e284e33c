package com.taltatia.mortar;

import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

class IronSourceMediation_InterstitialListener implements LevelPlayInterstitialListener {
	private static final String TAG = "Provider_ISMediation";
	/**
	 * Static, so the flag is shared by every listener instance and survives between ads until a
	 * close or show failure resets it.
	 */
	private static boolean s_interstitialSuccess = false;

	@Override
	public void onAdReady(AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial ad ready");

		// Backend callbacks run under the shared NativeGameLib lock so they are serialised with
		// the game's own use of that state.
		synchronized (NativeGameLib.GetSyncObj()) {
			Provider_IronsourceMediationBackend.InterstitialAdLoaded(true);
		}
	}

	@Override
	public void onAdLoadFailed(IronSourceError ironSourceError) {
		Log.d(TAG, "IronSource Mediation: Interstitial load failed with error: " + ironSourceError);

		synchronized (NativeGameLib.GetSyncObj()) {
			Provider_IronsourceMediationBackend.InterstitialAdLoaded(false);
		}
	}

	@Override
	public void onAdOpened(AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial ad opened");
	}

	@Override
	public void onAdShowSucceeded(AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial ad shown successfully");
		s_interstitialSuccess = true;
	}

	@Override
	public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial ad show failed");
		s_interstitialSuccess = false;

		synchronized (NativeGameLib.GetSyncObj()) {
			Provider_IronsourceMediationBackend.InterstitialAdClosed(false);
		}
	}

	@Override
	public void onAdClicked(AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial video clicked!");

		synchronized (NativeGameLib.GetSyncObj()) {
			Provider_IronsourceMediationBackend.InterstitialAdClicked();
		}
	}

	@Override
	public void onAdClosed(AdInfo adInfo) {
		Log.d(TAG, "IronSource Mediation: Interstitial ad closed");

		synchronized (NativeGameLib.GetSyncObj()) {
			// Reports whether a show succeeded before this close, then clears the flag so the next
			// ad starts unshown.
			Provider_IronsourceMediationBackend.InterstitialAdClosed(s_interstitialSuccess);
			s_interstitialSuccess = false;
		}
	}
}
