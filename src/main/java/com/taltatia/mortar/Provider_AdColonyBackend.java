/*
 * Connects native game code to the AdColony SDK for rewarded (V4VC) video ads, with results going
 * back through the two native callbacks. Zone ids are collected with AddZoneId, and Initialise
 * then configures AdColony with them on the UI thread, resumes it and registers the instance for
 * activity lifecycle events. LoadAd and ShowAd also run on the UI thread and share the single
 * cached ad in s_videoAd. LoadAd reports readiness through AdLoaded. ShowAd either plays the ad
 * with this instance as its listener or reports AdClosed(false) at once. The attempt-finished
 * callback clears the cached ad and reports whether the video was fully watched.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;

import java.util.ArrayList;

class Provider_AdColonyBackend implements MortarActivityEventListener, AdColonyAdListener
{

	/**
	 * The one cached ad; it is reset to null after every show attempt, so the next LoadAd builds a
	 * new one.
	 */
	private static AdColonyV4VCAd s_videoAd = null;
	private static Provider_AdColonyBackend s_instance = null;
	/**
	 * Read only once, when Initialise's runnable calls configure, so zone ids added after that are
	 * not passed to AdColony until Destroy and a new Initialise.
	 */
	private static ArrayList<String> s_zoneIds = new ArrayList<String>();
	private static boolean s_isShowingAd = false;

	public static void AddZoneId( String id )
	{
		s_zoneIds.add( id );
	}

	// Tells native code whether an ad is ready to be shown
	private static native void AdLoaded( boolean loaded );

	// Tells native code that the ad has closed and whether it was watched successfully
	private static native void AdClosed( boolean success );
	
	/**
	 * Clears state and unregisters the activity listener; a later Initialise will create and
	 * register a fresh instance.
	 */
	public static void Destroy()
	{
		if ( s_instance != null )
		{
			MortarGameActivity.UnregisterMortarActivityEventListener( s_instance );
		}
		s_videoAd = null;
		s_instance = null;
		s_zoneIds.clear();
	}

	public static void Initialise ( final String appId, final String appVersion)
	{
		// Only a call made while no instance exists configures the SDK; once the runnable has set
		// s_instance, later calls do nothing.
		if ( s_instance == null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run()
				{
					s_instance = new Provider_AdColonyBackend();
					AdColony.configure(MortarGameActivity.sActivity,
							appVersion,
							appId,
							s_zoneIds.toArray(new String[s_zoneIds.size()]));
					
					// Resumes AdColony directly with the current activity instead of waiting for a
					// resume event through the listener registered below.
					onResume( MortarGameActivity.sActivity );
					
					MortarGameActivity.RegisterMortarActivityEventListener( s_instance );

					Log.d( "Provider_AdColonyBackend", "Adcolony: configure finished" );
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
				// first check if we have a video cached and if not then load one
				if ( s_videoAd == null || s_videoAd.isReady() == false )
				{
					Log.d( "Provider_AdColonyBackend", "Adcolony: attempting to load ad" );

	        		// A fresh ad object is checked at once; if it is not ready, native code
	        		// receives false and must call LoadAd again to retry, which replaces the
	        		// object.
	        		s_videoAd = new AdColonyV4VCAd();
	        		boolean loaded = s_videoAd.isReady();
	        		if ( !loaded )
	        		{
	        			Log.d( "Provider_AdColonyBackend", "Adcolony: ad not ready" );
	        		}
	        		
	        		// Native callbacks are always made while holding the object from
	        		// NativeGameLib.GetSyncObj().
	        		synchronized( NativeGameLib.GetSyncObj() )
	        		{
	        			AdLoaded( loaded );
	        		}
				}
				else
				{
					// video is available!
        			synchronized( NativeGameLib.GetSyncObj() )
	        		{
        				AdLoaded( true );
	        		}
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
				Log.d( "Provider_AdColonyBackend", "Adcolony: ShowAd()" );
				// video is available - so show it
				if ( s_videoAd != null )
				{
					s_isShowingAd = true;
					// Show ad
					s_videoAd.withListener(s_instance).show();
				}
				else
				{
					// no ad set, let's call the callback immediately and clean up
					synchronized( NativeGameLib.GetSyncObj() )
					{
						s_videoAd = null;
						s_isShowingAd = false;
						AdClosed( false );
					}
				}
			}
		});
	}

	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		Log.d( "Provider_AdColonyBackend", "Adcolony: onAdColonyAdAttemptFinished()" );
		
		// Success needs the ad shown and none of notShown, canceled or skipped; a video the user
		// skips partway therefore reports false.
		boolean success = ( (ad != null)
						 && ad.shown()
						 && !ad.notShown()
						 && !ad.canceled()
						 && !ad.skipped() );

		// Clearing the ad here forces the next LoadAd to create a new ad object.
		synchronized( NativeGameLib.GetSyncObj() )
		{
			// Clean up and call callback
			s_videoAd = null;
			s_isShowingAd = false;
			AdClosed( success );
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Log.d( "Provider_AdColonyBackend", "Adcolony: onAdColonyAdStarted()" );

	}

	@Override
	public void OnMortarActivityResume(Activity activity)
	{
		Log.d( "Provider_AdColonyBackend", "AdColony onResume" );

		onResume( activity );
	}

	@Override
	public void OnMortarActivityPause(Activity activity)
	{
		Log.d( "Provider_AdColonyBackend", "AdColony onPause" );
		
		onPause();
	}

	@Override
	public void OnMortarActivityStart(Activity activity)
	{
		
	}

	@Override
	public void OnMortarActivityStop(Activity activity)
	{
		
	}

	@Override
	public void OnMortarActivityDestory(Activity activity)
	{
		
	}
	
	/**
	 * Shared by Initialise and the resume event, so AdColony is resumed both at configure time and
	 * on every later activity resume.
	 */
	static public void onResume( Activity activity )
	{
		AdColony.resume( activity );
	}

	static public void onPause()
	{
		AdColony.pause();
	}

	public void OnBackPressed()
	{
		
	}

}
