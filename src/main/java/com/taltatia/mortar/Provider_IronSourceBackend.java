/*
 * Connects the IronSource mediation SDK for rewarded video and interstitial ads to native code.
 * Initialise installs the listeners and starts the SDK for both ad units, then registers a
 * singleton that forwards pause and resume. Load and show requests run on the UI thread. Some
 * results are reported straight to the native methods, under the NativeGameLib lock, and the
 * others come through the installed listeners.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

class Provider_IronSourceBackend implements MortarActivityEventListener
{
	private static Provider_IronSourceBackend s_instance = null;

	public static native void VideoAdLoaded(boolean available);
	public static native void VideoAdClosed(boolean completed);

	public static native void InterstitialAdLoaded(boolean ready);
	public static native void InterstitialAdClosed(boolean completed);

	/**
	 * Clearing the singleton lets a later Initialise call run its setup again.
	 */
	public static void Destroy() 
	{
		s_instance = null;
	}

	public static void Initialise(final String appKey)
	{
		if (s_instance == null)
		{
			MortarGameActivity.sActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					s_instance = new Provider_IronSourceBackend();
					MortarGameActivity.RegisterMortarActivityEventListener(s_instance);

					// The listeners are installed before init, so they are in place before the SDK
					// starts for both ad units.
					IronSource.setRewardedVideoListener(new IronSource_RewardedVideoListener());
					IronSource.setInterstitialListener(new IronSource_InterstitialListener());

					IronSource.init(MortarGameActivity.sActivity, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

					Log.d("Provider_IronSourceBackend", "IronSource: Initialisation complete");
				}
			});
		}
	}

	public static void LoadVideoAd()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("Provider_IronSourceBackend", "IronSource: LoadVideoAd()");

				synchronized(NativeGameLib.GetSyncObj())
				{
					// No load is requested here. Whatever availability the SDK has right now, true
					// or false, is reported at once.
					VideoAdLoaded(IronSource.isRewardedVideoAvailable());
				}
			}
		});
	}

	public static void ShowVideoAd()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("Provider_IronSourceBackend", "IronSource: ShowVideoAd()");
	
				IronSource.showRewardedVideo();
			}
		});
	}

	public static void LoadInterstitialAd()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("Provider_IronSourceBackend", "IronSource: InterstitialVideoAd()");

				// A ready interstitial is reported as loaded straight away. Otherwise a load is
				// started and its outcome arrives through the interstitial listener.
				if (IronSource.isInterstitialReady())
				{
					synchronized(NativeGameLib.GetSyncObj())
					{
						InterstitialAdLoaded(true);
					}
				}
				else
				{
					IronSource.loadInterstitial();
				}
			}
		});
	}

	public static void ShowInterstitialAd()
	{
		// Connectivity is checked on the calling thread. With no network, the game gets
		// completed=false without the SDK being asked to show anything.
		if(!isConnected())
		{
			synchronized(NativeGameLib.GetSyncObj())
			{
				InterstitialAdClosed(false);
			}
		}
		else
		{
			MortarGameActivity.sActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("Provider_IronSourceBackend", "IronSource: InterstitialVideoAd()");
				
					IronSource.showInterstitial();
				}
			});
		}
	}

	private static boolean isConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) MortarGameActivity.sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is treated as offline.
		return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
	}

	/**
	 * These lifecycle events need no forwarding for IronSource.
	 */
	public void OnMortarActivityDestory(Activity activity)  {}
	public void OnMortarActivityStart(Activity activity) {}
	public void OnMortarActivityStop(Activity activity) {}
	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

	public void OnMortarActivityPause(Activity activity)
	{
		IronSource.onPause(activity);
	}

	public void OnMortarActivityResume(Activity activity)
	{
		IronSource.onResume(activity);
	}
}
