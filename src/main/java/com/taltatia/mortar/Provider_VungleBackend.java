/*
 * Connects native game code to the Vungle SDK for incentivized video ads. Initialise, run on the
 * UI thread, initialises VunglePub, installs a listener built by createVungleListener, marks the
 * global ad config as incentivized and registers for lifecycle events. LoadAd only asks the SDK
 * whether an ad is already playable. ShowAd arms a countdown of two callbacks, and AdClosed is
 * sent to native code when both onAdEnd and onVideoView have decremented it, with the success flag
 * that onVideoView set. Static getters expose the app id, the listener and the instance.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

class Provider_VungleBackend implements MortarActivityEventListener
{
	private static final String TAG = "Provider_VungleBackend";
	
	private static EventListener s_listener = null;
	private static Provider_VungleBackend s_instance = null;;
	private static VunglePub s_vunglePub = null;;
	private static String s_appId = "";
	private static AdConfig s_defaultConfig = null;
	/**
	 * Counts the listener callbacks still expected for the current show; ShowAd sets it to 2.
	 */
	private static int s_closedCallbackCount = 0;
	private static boolean s_success = false;

	// Tells native code whether an ad is ready to be shown
	private static native void AdLoaded( boolean loaded );

	// Tells native code that the ad has closed and whether it was watched successfully
	private static native void AdClosed( boolean success );

	/**
	 * Native code is notified only when the count reaches exactly zero; an extra callback takes it
	 * below zero, so no further report is made until ShowAd resets it.
	 */
	public static void DecrimentClosedCallbackCount()
	{
		s_closedCallbackCount--;

		if ( s_closedCallbackCount == 0 )
		{
			synchronized( NativeGameLib.GetSyncObj() )
			{
				AdClosed( s_success );
			}
		}
	}

	public static void Destroy()
	{
		// Only the references are dropped; the listener is not unregistered from the activity or
		// removed from VunglePub here.
		s_instance = null;
		s_listener = null;
	}

	public static String GetAppId()
	{
		return s_appId;
	}

	public static EventListener GetEventListener()
	{
		return s_listener;
	}

	public static Provider_VungleBackend GetInstance()
	{
		return s_instance;
	}

	public static void Initialise ( final String appId )
	{
		// The instance is set inside the runnable, so once the runnable has run, later calls are
		// ignored.
		if ( s_instance == null )
		{
			Log.d("Provider_VungleBackend", "Vungle Initialise(" + appId + ")");
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					s_instance = new Provider_VungleBackend();
					s_vunglePub = VunglePub.getInstance();
					s_appId = appId;
					s_vunglePub.init(MortarGameActivity.sActivity, appId);
					s_listener = createVungleListener();
					s_vunglePub.setEventListeners(s_listener);
					s_defaultConfig = s_vunglePub.getGlobalAdConfig();
					// Marks the global config as incentivized; ShowAd sets the flag again before
					// every play.
					s_defaultConfig.setIncentivized(true);
					MortarGameActivity.RegisterMortarActivityEventListener( s_instance );

					Log.d("Provider_VungleBackend", "Vungle Initialised");
				}
			});
		}
	}

	public static void LoadAd()
	{
		MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// No load is requested; this only reports whether the SDK already has an ad
				// cached, and it needs Initialise to have run so s_vunglePub is set.
				boolean adPlayable = s_vunglePub.isAdPlayable();
				synchronized( NativeGameLib.GetSyncObj() )
				{
					AdLoaded( adPlayable );
				}
			}
		});
	}

	public static void ShowAd()
	{
		MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// Cleared so that, if onVideoView does not run before onAdEnd, a previous show's
				// result is not reported.
				s_success = false;
				// AdClosed is reported once both onAdEnd and onVideoView have fired
				s_closedCallbackCount = 2;
				s_defaultConfig.setIncentivized(true);
				s_defaultConfig.setBackButtonImmediatelyEnabled(false);
				// The listener is installed again before each play.
				s_vunglePub.setEventListeners(s_listener);
				s_vunglePub.playAd( s_defaultConfig );
			}
		});
	}
	
	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    	
    }
    
    public void OnMortarActivityPause(Activity activity)
    {
    	onPause();
    }
    
    public void OnMortarActivityResume(Activity activity)
    {
    	onResume( activity  );
    }
 
    public void OnMortarActivityStart(Activity activity){}
    public void OnMortarActivityStop(Activity activity){}
    public void OnMortarActivityDestory(Activity activity){}

    public void OnBackPressed(){}
    
    public static void onResume(Activity activity)
    {
    	// Needs s_vunglePub, which is set in Initialise before this instance is registered for
    	// lifecycle events.
    	s_vunglePub.onResume();
    }
    
    public static void onPause()
    {
    	s_vunglePub.onPause();
    }

    private static EventListener createVungleListener()
	{
		final EventListener vungleListener = new EventListener()
		{
			@Override
			public void onAdEnd( boolean wasCallToActionClicked)
			{
				//Called when the user leaves the ad (reward) and control is returned to your application.
				Log.d(TAG, "Vungle Rewarded listener ended.");
				DecrimentClosedCallbackCount();
			}

			@Override
			public void onAdStart()
			{
				// Called before playing an ad.
			}

			@Override
			public void onAdUnavailable(String reason)
			{
				// Called when VunglePub.playAd(...) was called but no ad is available to be played.
				Log.d(TAG, "Rewarded Video is not available, " + reason);
			}

			@Override
			public void onAdPlayableChanged(boolean isAdPlayable)
			{
				if (isAdPlayable)
				{
					Log.d(TAG, "Vungle: Rewarded Video has been cached and is now available");
				}
				else
				{
					Log.d(TAG, "Vungle: no more available Rewarded Videos");
				}
			}

			@Override
			public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
			{
				Log.d(TAG, "onVideoView");
				// Needs a completed view and more than the duration minus one second watched. For
				// a 30000 ms video, 29500 ms watched gives true, while exactly 29000 ms gives
				// false.
				boolean success = isCompletedView && watchedMillis > videoDurationMillis - 1000;
				Log.d(TAG, "Vungle watched " + (watchedMillis/1000) + " seconds of " + (videoDurationMillis/1000) + ". Success = " + success);
				s_success = success;
				DecrimentClosedCallbackCount();
			}
		};
		return vungleListener;
	}
}
