/*
 * Connects the Chartboost rewarded-video SDK to the native game code. LoadAd and ShowAd post their
 * work to the UI thread. Results come back through the native AdLoaded and AdClosed methods, sent
 * either at once or from the SDK delegate, and always while holding the NativeGameLib sync object.
 * Initialise starts the SDK and installs the delegate, then registers a singleton that forwards
 * activity lifecycle events to Chartboost. The completion flag is shared by ShowAd, the delegate
 * and the close report.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

class Provider_ChartboostBackend implements MortarActivityEventListener
{
	private static final String TAG = "Provider_ChartboostBackend";
	/**
	 * Assigned only inside the Initialise runnable, after every SDK call has succeeded. It is null
	 * before that and after Destroy.
	 */
	private static Provider_ChartboostBackend s_instance = null;
	
	private static boolean s_isInitialised = false;
	private static String s_appId = "";
	/**
	 * Cleared by ShowAd, set by didCompleteRewardedVideo and read by didCloseRewardedVideo. A
	 * video watched to the end reports completed=true on close, and one closed early reports
	 * false.
	 */
	private static boolean s_videoCompleted = false;
	
	private static ChartboostDelegate CreateChartboostDelegate()
	{		
		return new ChartboostDelegate()
		{
			@Override	
			public boolean shouldDisplayRewardedVideo(String location) 
			{
				// Returning true lets every cached rewarded video display, with no check from the
				// game side.
				return true;
			}
	
			@Override
			public void didCacheRewardedVideo(String location) 
			{
				Log.i(TAG, "Chartboost Rewarded video cached for " + location);
				// Each native callback in this class is made while holding this same lock.
				synchronized(NativeGameLib.GetSyncObj())
				{
					AdLoaded(location, true);
				}
			}
	
			@Override
			public void didClickRewardedVideo(String location) 
			{
				Log.d(TAG, "Chartboost Rewarded video clicked for " + location);
			}
	
			@Override
			public void didCloseRewardedVideo(String location) 
			{
				Log.d(TAG, "Chartboost Rewarded video closed");
				synchronized(NativeGameLib.GetSyncObj())
				{
					// Reports the flag that was set since the last ShowAd. If the completion
					// callback never fired, this is false.
					AdClosed(location, s_videoCompleted);
				}
			}
	
			@Override
			public void didCompleteRewardedVideo(String location, int reward) 
			{
				Log.d(TAG, "Chartboost Rewarded video completed for " + location);
				s_videoCompleted = true;
			}
			
			@Override
			public void didDismissRewardedVideo(String location)
			{
				Log.d(TAG, "Chartboost Rewarded video dismissed " + location);
			}
			
			@Override
			public void didDisplayRewardedVideo(String location)
			{
				Log.d(TAG, "Chartboost Rewarded video displayed " + location);
			}
			
			@Override
			public void didFailToLoadRewardedVideo(String location,	CBError.CBImpressionError error) 
			{
				Log.e(TAG, "Chartboost Failed to load rewarded video for " + location + ": " + error);
				
				synchronized(NativeGameLib.GetSyncObj())
				{
					// A failed cache still answers the LoadAd request, with loaded=false, so the
					// game is not left waiting.
					AdLoaded(location, false);
				}
			}
		};
	}
	
	private static native void AdLoaded(String zoneId, boolean loaded);
	private static native void AdClosed(String zoneId, boolean completed);

	/**
	 * Only detaches lifecycle forwarding and clears the singleton. The Chartboost SDK itself is
	 * not stopped here.
	 */
	public static void Destroy() 
	{
		Log.d(TAG, "Destroy Provider_ChartboostBackend");
		MortarGameActivity.UnregisterMortarActivityEventListener(s_instance);
		s_instance = null;
	}
	
	public static String GetAppId()
	{
		return s_appId;
	}
	
	public static Provider_ChartboostBackend GetInstance()
	{
		return s_instance;
	}
	
	public static void Initialise(final String appId, final String appSignature)
	{
		// The check runs on the calling thread, but the instance is only assigned later, on the UI
		// thread.
		if(s_instance == null)
		{
			MortarGameActivity.sActivity.runOnUiThread(
				new Runnable()
				{
					@Override
					public void run()
					{
						Log.d(TAG, "Chartboost Initialise(" + appId + " : " + appSignature + ")");
						
						try
						{
							Chartboost.setLoggingLevel(CBLogging.Level.ALL);
							Chartboost.startWithAppId(MortarGameActivity.sActivity, appId, appSignature);
							// The delegate is set right after start, so cache and show callbacks
							// reach the native methods.
							Chartboost.setDelegate(CreateChartboostDelegate());
							// onCreate and onStart are forwarded by hand here. The listener that
							// forwards later lifecycle events is registered only at the end of
							// this block.
							Chartboost.onCreate(MortarGameActivity.sActivity);
							Chartboost.onStart(MortarGameActivity.sActivity);
							// If any SDK call above throws, the instance stays null, so a later
							// Initialise call tries again.
							s_instance = new Provider_ChartboostBackend();
							s_appId = appId;
							MortarGameActivity.RegisterMortarActivityEventListener(s_instance);
						}
						catch(Throwable e)
						{
				    		Log.e(TAG,  "Error with Chartboost Initialise : " + e.toString() +  " - " + e.getMessage());
				    		e.printStackTrace();
						}
					}
				});
		}
	}		
	
	public static void LoadAd(final String networkZoneId)
	{
		MortarGameActivity.sActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					// An already cached video is reported at once. Otherwise the result arrives
					// later through didCacheRewardedVideo or didFailToLoadRewardedVideo.
					if(Chartboost.hasRewardedVideo(networkZoneId))
					{
						synchronized(NativeGameLib.GetSyncObj())
						{
							AdLoaded(networkZoneId, true);
						}
					}
					else
					{
						Log.d(TAG, "Chartboost attempting to cache a video for " + networkZoneId);
						Chartboost.cacheRewardedVideo(networkZoneId);
					}
				}
			}
		);
	}

	public static void ShowAd(final String networkZoneId)
	{
		MortarGameActivity.sActivity.runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG, "Chartboost ShowAd called for " + networkZoneId);
					// Reset before showing, so a completion left over from an earlier video is not
					// reported for this one.
					s_videoCompleted = false;
					
					if(Chartboost.hasRewardedVideo(networkZoneId))
					{
						Chartboost.showRewardedVideo(networkZoneId);
					}
					else
					{
						// With nothing cached, the game gets an immediate close with
						// completed=false instead of a show.
						Log.d(TAG, "Chartboost ShowAd called for " + networkZoneId + " failed!!");

						synchronized(NativeGameLib.GetSyncObj())
						{
							AdClosed(networkZoneId, false);
						}
					}
				}
			}
		);
	}

	public void OnBackPressed() 
	{
		Log.d(TAG, "Chartboost OnBackPressed");
		Chartboost.onBackPressed();
	}
	
	public void OnMortarActivityDestory(Activity activity) 
	{
		Chartboost.onDestroy(activity);
	}

	public void OnMortarActivityPause(Activity activity)	
	{
		Chartboost.onPause(activity);
	}
	
	public void OnMortarActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data)  
	{
	}

	public void OnMortarActivityResume(Activity activity) 
	{
		Chartboost.onResume(activity);
	}
	
	public void OnMortarActivityStart(Activity activity) 
	{
		Chartboost.onStart(activity);
	}
	
	public void OnMortarActivityStop(Activity activity) 
	{
		Chartboost.onStop(activity);
	}
}
