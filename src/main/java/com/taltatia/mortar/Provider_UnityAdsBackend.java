/*
 * Connects the Unity Ads SDK to the native game code. One object acts both as the activity
 * lifecycle listener and as the SDK listener. Initialise creates it and starts the SDK on the UI
 * thread. LoadAd reports whether a placement is ready, and ShowAd either shows it or reports a
 * failed close. The finish callback then reports the close result. The native callbacks carry only
 * a boolean, with no placement id.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

class Provider_UnityAdsBackend implements  MortarActivityEventListener, IUnityAdsListener
{
	private static Provider_UnityAdsBackend s_instance = null;
	
	private static String s_appId = "";
	
	/**
	 * No zone or placement id is passed back, so the native side gets no indication of which
	 * placement the result belongs to.
	 */
	private static native void AdLoaded(boolean ready);
	private static native void AdClosed(boolean completed);
	
	public static void Destroy() 
	{
		s_instance = null;
	}

    public void OnBackPressed() 
	{	
    }
	
	public void OnMortarActivityDestory(Activity activity) 
	{}

	public void OnMortarActivityPause(Activity activity)	
	{}
	public void OnMortarActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data)  
	{}

	public void OnMortarActivityResume(Activity activity) 
	{}
	public void OnMortarActivityStart(Activity activity) 
	{}
	public void OnMortarActivityStop(Activity activity) 
	{}
	
	public static void onPause()
	{
    }
	
	public static void onResume(Activity activity)
	{
    }
	
	public static String GetAppId()
	{
		return s_appId;
	}
	
	public static Provider_UnityAdsBackend GetInstance()
	{
		return s_instance;
	}
	
	public static void Initialise(final String appId)
	{
		Log.d("Provider_UnityAdsBackend", "UnityAds Initialise");
		
		// The null check runs before the runnable is posted. The instance is only assigned later,
		// on the UI thread.
		if (s_instance != null)
		{
			Log.d("Provider_UnityAdsBackend", "instance is not null");
			return;
		}

		MortarGameActivity.sActivity.runOnUiThread
		(
				new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("Provider_UnityAdsBackend", "UnityAds Initialise(" + appId + ")");
						s_instance = new Provider_UnityAdsBackend();
						s_appId = appId;
						// The instance is created before this call because it is the SDK listener
						// passed in. The last argument turns test mode off.
						UnityAds.initialize(MortarGameActivity.sActivity, appId, s_instance,false);
						MortarGameActivity.RegisterMortarActivityEventListener(s_instance);
					}
				}
		);
	}
	
	public static void LoadAd(final String zoneId)
	{
		MortarGameActivity.sActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Readiness is only queried, never requested. A placement that is not ready
					// yet is reported as false.
					boolean ready = UnityAds.isReady(zoneId);
					
					synchronized(NativeGameLib.GetSyncObj()) 
					{
						AdLoaded(ready);
					}
				}
			}
		);
	}
	
	public static void ShowAd(final String zoneId)
	{
		MortarGameActivity.sActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("Provider_UnityAdsBackend", "UnityAds is about to show an ad");
					// A placement that is not ready produces an immediate close with
					// completed=false. No show is attempted and no finish callback follows.
					if(!UnityAds.isReady(zoneId))
					{
						synchronized(NativeGameLib.GetSyncObj()) 
						{
							AdClosed(false);
						}
					}
					else 
					{
						UnityAds.show(MortarGameActivity.sActivity, zoneId);
					}
				}
			}
		);
	}
	
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) 
	{
		Log.d("Provider_UnityAdsBackend", "UnityAds onUnityAdsError: " + message);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) 
	{
		// Only an ERROR finish state reports false. COMPLETED and SKIPPED both report
		// completed=true, so a skipped video counts as finished.
		boolean success = true;
		
		if(state == UnityAds.FinishState.ERROR)
		{
			Log.d("Provider_UnityAdsBackend", "UnityAds onUnityAdsFinish(with error): " + placementId);
			success = false;
		}
		else 
		{
			Log.d("Provider_UnityAdsBackend", "UnityAds onUnityAdsFinish: " + placementId);
		}
		
		synchronized(NativeGameLib.GetSyncObj()) 
		{
			AdClosed(success);
		}
	}

	@Override
	public void onUnityAdsReady(String placementId) 
	{
		// Readiness is only logged here. The game learns of it only when it next calls LoadAd.
		Log.d("Provider_UnityAdsBackend", "UnityAds onUnityAdsReady: " + placementId);
	}

	@Override
	public void onUnityAdsStart(String placementId) 
	{
		Log.d("Provider_UnityAdsBackend", "UnityAds onUnityAdsStart: " + placementId);
	}
}
