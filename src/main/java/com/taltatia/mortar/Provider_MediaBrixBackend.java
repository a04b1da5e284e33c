/*
 * Connects native game code to the MediaBrix SDK for rewarded ads, driven by a small state machine
 * in s_state. Initialise registers the instance for lifecycle events and starts the SDK, but loads
 * and shows are refused until the SDK calls onStarted. LoadAd and ShowAd check the state, advance
 * it and post the SDK call to the UI thread. The SDK's listener callbacks then finish the step
 * through AdLoaded or AdClosed, which set the state and notify native code under the shared sync
 * object. Whether a reward was confirmed is held in s_success and reported when the ad closes.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.HashMap;

class Provider_MediaBrixBackend implements MortarActivityEventListener, IAdEventsListener
{
	private static Provider_MediaBrixBackend s_instance = null;
	/**
	 * Set only by a reward confirmation and cleared at the start of each show, so it reflects the
	 * current show alone.
	 */
	private static boolean s_success = false;
	/**
	 * Becomes true only when the SDK calls onStarted, not when Initialise returns.
	 */
	private static boolean s_initialised = false;
	/**
	 * 0 means idle, 1 a load in progress, 2 an ad ready, and 3 an ad showing, as set by LoadAd,
	 * AdLoaded, ShowAd and AdClosed.
	 */
	private static int s_state = 0;

	// Tells native code whether an ad is ready to be shown
	static private native void AdLoadedNative( boolean loaded );

	// Tells native code that the ad has closed and whether it was watched successfully
	static private native void AdClosedNative( boolean success );

	public static void AdLoaded(boolean loaded)
	{
		// A successful load moves to 2, so ShowAd is allowed; a failed load returns to 0, so
		// LoadAd can be retried.
		s_state = (loaded) ? 2 : 0;
		
		synchronized( NativeGameLib.GetSyncObj() )
		{
			AdLoadedNative( loaded );
		}
	}
	
	public static void AdClosed(boolean success)
	{
		// Every close, successful or not, returns to idle so a new load can start.
		s_state = 0;
		
		synchronized( NativeGameLib.GetSyncObj() )
		{
			AdClosedNative( success );
		}
	}

	public static void Initialise ( final String baseUrl, final String appKey )
	{
		if ( s_instance == null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					Log.d("Provider_MediaBrixBackend", "MediaBrix Initialising");
					s_instance = new Provider_MediaBrixBackend();

					Log.d("Provider_MediaBrixBackend", "Registered instance for activity callbacks");
					MortarGameActivity.RegisterMortarActivityEventListener(s_instance);

					try
					{
						MediabrixAPI.setDebug(false);
						// This instance is passed as the event listener, so onStarted, onAdReady
						// and the other callbacks below arrive here.
						MediabrixAPI.getInstance().initialize(MortarGameActivity.sActivity, baseUrl, appKey, s_instance);
						MediabrixAPI.getInstance().onResume(MortarGameActivity.sActivity);
					}
					catch (Exception ex)
					{
						Log.e( "Provider_MediaBrixBackend", "Failed to initialise MediaBrix: " + ex.toString());
					}
				}
			});
		}
	}

	public static void LoadAd ( final String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "Loading ad: " + zoneId);
		
		// Before onStarted this fails at once and leaves the state at 0.
		if (!s_initialised)
		{
			Log.e("Provider_MediaBrixBackend", "Cannot load ad '" + zoneId + "' - MediaBrixAPI service not started");
			AdLoaded(false);
		}
		else if (s_state != 0)
		{
			// Any state but idle refuses the load; for example, in state 2 the ready ad is kept,
			// and native code must show it before loading again.
			Log.e("Provider_MediaBrixBackend", "Cannot load ad '" + zoneId + "' - MediaBrixAPI in state: " + s_state);
			// Reported without leaving the state, so the load or ad in hand is kept.
			synchronized( NativeGameLib.GetSyncObj() )
			{
				AdLoadedNative( false );
			}
		}
		else
		{
			// Set before posting to the UI thread, so a second LoadAd made before the SDK answers
			// is refused by the state check.
			s_state = 1;
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("useMBbutton", "false");
					try
					{
						MediabrixAPI.getInstance().load( MortarGameActivity.sActivity, zoneId, params );
					}
					catch (Exception ex)
					{
						Log.e("Provider_MediaBrixBackend", "Failed to load ad: " + ex.toString());
						// A load that throws goes back through AdLoaded(false), which resets the
						// state to 0.
						AdLoaded(false);
					}
				}
			});
		}
	}

	public static void ShowAd ( final String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "Showing ad: " + zoneId);
		if (!s_initialised)
		{
			Log.e("Provider_MediaBrixBackend", "Cannot show ad '" + zoneId + "' - MediaBrixAPI service not started");
			AdClosed(false);
		}
		else if (s_state != 2)
		{
			// Only state 2 may show; a call while loading (1) or already showing (3) is refused.
			Log.e("Provider_MediaBrixBackend", "Cannot load ad '" + zoneId + "' - MediaBrixAPI in state: " + s_state);
			// Reported without leaving the state, so a load or show in progress still reports.
			synchronized( NativeGameLib.GetSyncObj() )
			{
				AdClosedNative( false );
			}
		}
		else
		{
			// Cleared here so a reward confirmed during an earlier show cannot count for this one.
			s_success = false;
			s_state = 3;
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					try
					{
						MediabrixAPI.getInstance().show( MortarGameActivity.sActivity, zoneId );
					}
					catch (Exception ex)
					{
						Log.e("Provider_MediaBrixBackend", "Failed to show ad: " + ex.toString());
						// A show that throws is reported as closed without success, and the state
						// returns to 0.
						AdClosed(false);
					}
				}
			});
		}
	}

	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
    	
    }
    
    public void OnMortarActivityPause(Activity activity)
    {
    	// Each SDK lifecycle call is wrapped in a try block so an exception from MediaBrix is only
    	// logged.
    	try
    	{
    		MediabrixAPI.getInstance().onPause(activity);
    	}
    	catch (Exception ex)
    	{
    		Log.e("Provider_MediaBrixBackend", "MediaBrix threw exception trying to handle onPause: " + ex.toString());
    	}
    }
    
    public void OnMortarActivityResume(Activity activity)
    {
    	try
    	{
    		MediabrixAPI.getInstance().onResume(activity);
    	}
    	catch (Exception ex)
    	{
    		Log.e("Provider_MediaBrixBackend", "MediaBrix threw exception trying to handle onResume: " + ex.toString());
    	}
    }
    
    public void OnMortarActivityDestory(Activity activity)
    {
    	try
    	{
    		MediabrixAPI.getInstance().onDestroy(activity);
    	}
    	catch (Exception ex)
    	{
    		Log.e("Provider_MediaBrixBackend", "MediaBrix threw exception trying to handle onDestroy: " + ex.toString());
    	}
    }

    public void OnMortarActivityStart(Activity activity){}
    public void OnMortarActivityStop(Activity activity){}

	/* Ad Event Listener */
	@Override
	public void onAdReady( String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "onAdReady(" + zoneId + ")");
		// Moves to state 2 whatever the current state is.
		AdLoaded(true);
	}

	@Override
	public void onAdUnavailable( String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "onAdUnavailable(" + zoneId + ") - s_state=" + s_state);
		// The state tells which pending step failed: in state 1 the load is reported as failed, in
		// state 3 the show is reported as closed unsuccessfully, and in states 0 and 2 nothing is
		// reported.
		if (s_state == 1)
			AdLoaded(false);
		else if (s_state == 3)
			AdClosed(false);		
	}

	@Override
	public void onAdShown( String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "onAdShown(" + zoneId + ")");
		// Do nothing
	}

	@Override
	public void onAdClosed( String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "onAdClosed(" + zoneId + ")");
		// Reports success only if onAdRewardConfirmation came first; an ad closed before its
		// reward confirmation reports false.
		AdClosed(s_success);
	}

	@Override
	public void onAdRewardConfirmation( String zoneId )
	{
		Log.d("Provider_MediaBrixBackend", "onRewardConfirmation(" + zoneId + ")");
		s_success = true;
	}

	@Override
	public void onStarted( String startedText )
    {
		Log.i( "Provider_MediaBrixBackend", "MediaBrix SDK initialised. Status = " + startedText );
		s_initialised = true;
    }
	/* End Ad Event Listener */
}
