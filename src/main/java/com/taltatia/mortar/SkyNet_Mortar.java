/*
 * Connects the game to the DGC game-center library. initialize builds the settings and runs
 * DGC.initialize on the application's handler thread, blocking until that finishes, then registers
 * an activity notifier. Afterwards the library calls back through mCallback, which records the
 * license result and the signed-in nickname in static fields and passes the nickname to native
 * code. The same callbacks hand fetched scores to leaderboard objects held in four static maps
 * keyed by app id. All state is static, so every caller and instance shares it.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.Score;
import com.talvetro.gamecenter.resource.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkyNet_Mortar
{
	/**
	 * Leaderboard objects by app id, split into global or friends and all-time or weekly. The
	 * fetch callbacks only read these maps and this class never adds to them, so an entry must
	 * already exist for an app id before its scores arrive.
	 */
	public static Map<String, SkyNet_Leaderboard_Mortar> m_globalAllTimeLeaderboards = new HashMap<String, SkyNet_Leaderboard_Mortar>();
	public static Map<String, SkyNet_Leaderboard_Mortar> m_globalWeeklyLeaderboards = new HashMap<String, SkyNet_Leaderboard_Mortar>();
	public static Map<String, SkyNet_Leaderboard_Mortar> m_friendsAllTimeLeaderboards = new HashMap<String, SkyNet_Leaderboard_Mortar>();
	public static Map<String, SkyNet_Leaderboard_Mortar> m_friendsWeeklyLeaderboards = new HashMap<String, SkyNet_Leaderboard_Mortar>();

	/**
	 * Starts true and changes only when onLicenseChecked reports a result; a failed license check
	 * leaves it as it was.
	 */
	private static boolean s_isLegal = true;
	
	/**
	 * Empty until the first onUserLoggedIn, then holds the latest nickname.
	 */
	private static String s_nickname = "";
	
	// Callbacks from the SkyNet platform
	public static DGCDelegate mCallback = new DGCDelegate() 
	{
		@Override
		public void onDashboardAppear() 
		{
			Log.i("taltatia.Mortar", "DGCDelegate:onDashboardAppear ");

			super.onDashboardAppear();
		}

		@Override
		public void onChallengeStart(String appId, Contender myInformation,	HashMap<String, String> subContenders) 
		{
			Log.i("taltatia.Mortar", "DGCDelegate:onChallengeStart");

			super.onChallengeStart(appId, myInformation, subContenders);
		}

		@Override
		public void onUserLoggedIn() {

			super.onUserLoggedIn();
			
		    // Pass the username on to the native side and remember it
		    Player player = DGC.getCurrentPlayer();
            // UserSignedIn is an instance method because the native method it calls is one, so a
            // fresh instance is made just for this call. The native side is told before s_nickname
            // is updated.
            SkyNet_Mortar sn = new SkyNet_Mortar();
            sn.UserSignedIn(player.nickname);
            s_nickname = player.nickname;
		}

		@Override
		public void onFriendsLeaderboardFetched(String appId, int type, int offset, int limit, ArrayList<Score> scores) 
		{			
			Log.i("taltatia.Mortar", "SkyNet has fetched friend's leaderboard" + appId + " type: " + Integer.valueOf(type).toString());
			
			SkyNet_Leaderboard_Mortar skyLeaderboard = null;
			// Type 0 selects the all-time map and type 1 the weekly map. The list is set before
			// CreateView, so the view is built from the new scores.
			switch (type)
			{
			case 0: skyLeaderboard = m_friendsAllTimeLeaderboards.get(appId); break;
			case 1: skyLeaderboard = m_friendsWeeklyLeaderboards.get(appId); break;
			default: 
				Log.w("taltatia.Mortar", "SkyNet leaderboard type not supported.  Treating as weekly");
				skyLeaderboard = m_friendsWeeklyLeaderboards.get(appId); return;
			}

			skyLeaderboard.setList(scores);
			skyLeaderboard.CreateView();
		}
		
		@Override
		public void onGlobalLeaderboardFetched(String appId, int type, int offset, int limit, ArrayList<Score> scores) 
		{
			Log.i("taltatia.Mortar", "SkyNet has fetched global leaderboard " + appId  + " type: " + Integer.valueOf(type).toString());

			SkyNet_Leaderboard_Mortar skyLeaderboard = null;
			// Same type mapping as the friends callback, read from the two global maps.
			switch (type)
			{
			case 0: skyLeaderboard = m_globalAllTimeLeaderboards.get(appId); break;
			case 1: skyLeaderboard = m_globalWeeklyLeaderboards.get(appId); break;
			default: 
				Log.w("taltatia.Mortar", "SkyNet leaderboard type not supported.  Treating as weekly"); 
				skyLeaderboard = m_globalWeeklyLeaderboards.get(appId); return;
			}

			skyLeaderboard.setList(scores);
			skyLeaderboard.CreateView();
		}
		
		@Override
		public void onLicenseChecked(boolean legal)
		{
			s_isLegal = legal;
		}
		
		@Override
		public void onLicenseCheckFailed(String reason)
		{
			Log.e("taltatia.Mortar", "Failed to check SkyNet license.  Reason: " + reason);
		}
	}
	;
	
	// Initialisation code (and related)
	public static void initialize(String clientID, String clientSecret) throws Exception, InterruptedException, IllegalMonitorStateException
	{
		// A missing context is only logged; initialization still goes on.
		if (Advertising.getContext() == null){
			Log.e("taltatia.mortar", "We don't seem to have a context for SkyNet");
		}

		Log.i("taltatia.mortar", "Initializing SkyNet(" + clientID + ")");

		DGCSettings s = new DGCSettings(clientID, clientSecret);
		
		// DGC.initialize() is run on the application's handler thread rather than the calling one;
		// called on that thread, it runs in place.
		SkyNetInitializer dgci = new SkyNetInitializer(s);
		// Posting the task and then waiting from the handler thread itself would block its looper,
		// so the posted task would never run; running it in place avoids that.
		if (Looper.myLooper() == MortarApplication.handler.getLooper())
		{
			dgci.run();
		}
		else
		{
			MortarApplication.handler.post(dgci);
		}
		
		// Wait until the handler thread has run the initializer ...
		dgci.waitFor();

		// ... and stop if it failed.
		if (dgci.exception != null)
		{
			// run() wrote exception before setting done under the lock, so the value is visible
			// here once waitFor returns.
			Exception e = dgci.exception;
			Log.e("taltatia.Mortar", e.getMessage());
			e.printStackTrace();
			throw new Exception("Failed initialize SkyNet", e);
		}
		
		// Forward activity events to SkyNet
		MortarGameActivity.s_activityNotifiers.add(new SkyNetActivityNotifier());
	}
	
	/**
	 * Runnable that performs DGC.initialize once and lets another thread wait for it; done and
	 * notifyAll are both guarded by the event object.
	 */
	static class SkyNetInitializer implements Runnable 
	{
		private DGCSettings settings;
		private Object event = new Object();
		private boolean done = false;
		/**
		 * Set by run() when DGC.initialize throws, and read by initialize after waitFor.
		 */
		public Exception exception = null;

		public SkyNetInitializer(DGCSettings s)
		{
			settings = s;
		}

		/**
		 * Waits until run() has finished; the flag keeps a notify that fires before this wait from
		 * being missed.
		 */
		public void waitFor() throws InterruptedException, IllegalMonitorStateException
		{
			synchronized(event)
			{
				while (!done)
				{
					event.wait();
				}
			}
		}

		@Override
		public void run() 
		{
			// Every exception is caught so the block below always sets done; otherwise waitFor
			// would block forever.
			try 
			{
				Log.i("taltatia.mortar", "DGC Initialize");
				// The context must be an Activity; if it is not, the cast throws and that
				// exception is stored like any other initialization failure.
				DGC.initialize((Activity) Advertising.getContext(), settings, mCallback);
			} 
			catch (Exception e) 
			{
				Log.i("taltatia.mortar", "DGC Exception");
				exception = e;
			}
			
			synchronized(event)
			{
				Log.i("taltatia.mortar", "DGC synchronized");
				done = true;
				event.notifyAll();
			}
		}
	}
	
	// Functionality
	public void UserSignedIn(String userName)
	{
		// Accessing the Java side components of the native code.
        synchronized(NativeGameLib.GetSyncObj())
        {
        	Log.i("taltatia.Mortar", "Commented UserSignedInNative");
        	// Called while holding the object from NativeGameLib.GetSyncObj, so it is serialized
        	// with any other code that synchronizes on that object.
        	UserSignedInNative(userName);
        }
	}
	
	native private void UserSignedInNative(String userName);
	public static boolean isLegal() { return s_isLegal; }
	public static String getUser() { return s_nickname; }
	
	// Does nothing.
	public static void cleanLeaderboard(int leaderboard)
	{
	}
}
