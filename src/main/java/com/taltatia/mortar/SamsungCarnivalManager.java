/*
 * Bridges the game's native code and an SDK client that tracks quest activities and virtual
 * prizes. Init builds the client from the key, id, secret and environment, using whatever Android
 * activity setActivity stored before it. Connecting starts from onResume or OnQuestsParsed; on
 * success it stores the pending prizes, loads the current activity and sets s_hasConnected. Later
 * resumes post those prizes to a verify endpoint, drop any whose status is not "ok", then mark the
 * rest delivered and pass each id to native code. Every call into native code holds
 * NativeGameLib's sync object.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.carnival.sdk.Carnival;
import com.samsung.carnival.sdk.CarnivalApiClient;
import com.samsung.carnival.sdk.entities.UnclaimedVirtualPrize;
import com.samsung.carnival.sdk.http.HttpMethod;
import com.samsung.carnival.sdk.http.Request;
import com.samsung.carnival.sdk.http.Response;
import com.samsung.carnival.sdk.http.ResponseError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SamsungCarnivalManager
{
	private static String TAG = "com.taltatia.mortar.SamsungCarnivalManager";

	/**
	 * Read only when Init constructs the client, so setActivity must run before Init for the
	 * client to receive a non-null activity.
	 */
	private static Activity s_activity = null;
	private static CarnivalApiClient s_carnivalApiClient = null;
	/**
	 * Set only when RetrieveCurrentActivity succeeds; OnQuestsParsed reuses it to resend the slug
	 * without another request.
	 */
	private static com.samsung.carnival.sdk.entities.Activity s_activeQuest = null;
	/**
	 * Also sent as sdk_api_key in the body of the prize verify request.
	 */
	private static String s_carnivalSdkKey = "";
	private static String s_clientId = "";
	private static String s_clientSecret = "";
	/**
	 * Replaced on each successful connect, trimmed by RemoveUnverifiedPrize and set to null once
	 * delivery succeeds, so null or empty means nothing is pending.
	 */
	public static List<UnclaimedVirtualPrize> s_unclaimedVirtualPrizes = null;
	/**
	 * True from the start of ConnectClient until its callback runs, whether the connect succeeded
	 * or failed; it blocks overlapping connects and prize checks.
	 */
	private static boolean s_isConnecting = false;
	/**
	 * Only a successful connect sets this, and nothing here clears it, so later resumes check
	 * prizes instead of reconnecting.
	 */
	private static boolean s_hasConnected = false;
	
	//-----------------------------------------------------------------------------------
    // C++ Callbacks
	//-----------------------------------------------------------------------------------
	public static void GotCurrentQuest(String id)
	{
		// Native calls wait on the same object as other code holding it, so they never overlap
		// with those sections.
		synchronized (NativeGameLib.GetSyncObj())
		{
			GotCurrentQuestNative(id);
		}
	}
	
	private static native void GotCurrentQuestNative(String id);
	
	public static void GotUnclaimedPrize(String id)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			GotUnclaimedPrizeNative(id);
		}
	}
	
	private static native void GotUnclaimedPrizeNative(String id);

	
	//-----------------------------------------------------------------------------------
    // Samsung Wrapper Calls
	//-----------------------------------------------------------------------------------
	
	/**
	 * Called from onResume once the client has connected
	 */
	public static void CheckUnclaimedPrizes()
	{
	    // Checking before the first connect, or while a connect is running, would use a prize list
	    // the connect callback is about to replace.
	    if (!s_hasConnected)
		{
	    	return;
		}
	    
		if (s_isConnecting)
		{
			return;
		}
	    
	    Log.d(TAG, "CheckUnclaimedPrizes");
	    
	    if (s_carnivalApiClient == null)
	    {
	    	Log.d(TAG, "Carnival API client is null");
	    	return;
	    }
	    
		// Check if we have any unclaimed prizes to verify
		if (s_unclaimedVirtualPrizes == null || s_unclaimedVirtualPrizes.size() == 0)
		{
			Log.d(TAG, "No unclaimed prizes to check");
			return;
		}
		
		// Create the JSON object array of unclaimed prizes to verify
		JSONArray unclaimedPrizes = new JSONArray();
		// Prizes lacking an id or award date are skipped, so the request may list fewer prizes
		// than are stored.
		for (UnclaimedVirtualPrize prize : s_unclaimedVirtualPrizes)
		{
			// Make sure we have a valid prize id
			String prizeId = prize.getId();
			if (prizeId == null || prizeId.length() == 0)
			{
				continue;
			}
			
			// Make sure the award date is valid
			Date date = prize.getAwardDate();
			if (date == null)
			{
				continue;
			}

			// Format the award date 
			final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
			// Without this the formatter would use the device's local zone, and the time would not
			// match the "Z" suffix added below.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String awardDate = simpleDateFormat.format(date);
			
			// Make sure awardDate and prizeId are valid
			if (awardDate == null || awardDate.length() == 0 || prizeId == null || prizeId.length() == 0)
			{
				continue;
			}
			
			JSONObject prizeJSON = new JSONObject();
			try
			{
				// The formatter writes UTC, which the appended "Z" marks.
				awardDate = awardDate + "Z";
				prizeJSON.put("awarded_at", awardDate);
				prizeJSON.put("virtual_prize_id", prizeId);
				unclaimedPrizes.put(prizeJSON);
			}
			catch (JSONException e)
			{
				Log.d(TAG, "JSONException - " + e.getMessage());
			}
		}
		
		// Make sure we have some merchandise to verify
		if (unclaimedPrizes.length() == 0)
		{
			Log.d(TAG, "No valid prizes to verify");
			return;
		}

		
		// The verify request is not sent without a carnival id; the stored prizes stay pending for
		// the next resume.
		String carnivalID = s_carnivalApiClient.getCarnivalId();
		if (carnivalID == null || carnivalID.length() == 0)
		{
			Log.d(TAG, "No carnival id");
			return;
		}
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("carnival_id", carnivalID);
			json.put("sdk_api_key", s_carnivalSdkKey);
			json.put("virtual_prizes", unclaimedPrizes);
		}
		catch (JSONException e)
		{
			Log.d(TAG, "JSONException - " + e.getMessage());
			return;
		}

		// If the request fails or returns no array, nothing is removed or delivered and the same
		// prizes are checked again on the next resume.
		s_carnivalApiClient.execute("virtual_prizes/verify", HttpMethod.POST, json, new Request.ResponseCallback() {
			@Override
			public void onCompleted(Response response)
			{
				if (response.isSuccess())
				{
					JSONArray data = response.getJSONArray();
					if (data != null)
					{
						Log.d(TAG, data.toString());

						JSONObject json = null;
						String prizeID = null;
						String status = null;
								
						int count = data.length();
						for (int i = 0; i < count; i++)
						{
							try {
								json = data.getJSONObject(i);
								// An entry whose fields cannot be read is logged and skipped,
								// which leaves its prize in the list to be delivered.
								status = json.getString("status");
								prizeID = json.getString("virtual_prize_id");
								
								// Any status other than exactly "ok" drops the prize, so it is
								// never delivered or passed to native code.
								if (status.equals("ok") == false)
								{
									RemoveUnverifiedPrize(prizeID);
								}
							} catch (JSONException e) {
								Log.d(TAG, "JSONException - " + e.toString());
							}
						}
						
						// Try deliver any prizes
						DeliverUnclaimed();
					}
				}
			}
		});
	}

	/**
	 * Reports the active quest as done, then reloads the current activity so native code gets the
	 * slug of whatever quest follows. On error s_activeQuest keeps the finished quest.
	 */
	public static void CompleteCurrentActivity()
	{
		Log.d(TAG, "CompleteCurrentActivity");

		if (s_activeQuest == null)
		{
			Log.d(TAG, "Active carnival activity is null");
			return;
		}
		
		if (s_carnivalApiClient == null)
		{
	    	Log.d(TAG, "Carnival API client is null");
			return;
		}

		s_carnivalApiClient.completeActivity(s_activeQuest, new Carnival.Callback<com.samsung.carnival.sdk.entities.Activity>()
		{
			@Override
			public void onComplete(com.samsung.carnival.sdk.entities.Activity activity, ResponseError error)
			{
				if (error != null)
				{
					Log.d(TAG, "Error: " + error.getException().toString());
				}
				else if (activity == null)
				{
					Log.d(TAG, "Activity not found");
				}
				else
				{
					Log.d(TAG, "Success");
					Log.d(TAG, "Carnival activity " + activity.getId() + " was completed.");

					RetrieveCurrentActivity();
				}
			}
		});
	}
	
	public static void ConnectClient()
	{
		if (s_carnivalApiClient == null)
		{
			return;
		}

		if (s_isConnecting)
		{
			return;
		}

		// Set before the request so onResume and CheckUnclaimedPrizes leave the client alone until
		// the callback clears it.
		s_isConnecting = true;

		s_carnivalApiClient.connect(new Carnival.ConnectionCallback()
		{

			@Override
			public void onComplete(String userId, List<UnclaimedVirtualPrize> unclaimedPrizes, ResponseError error)
			{
				if (error != null)
				{
					Log.d(TAG, "Failed to connect to Carnival. Details: " + error.getMessage());
				}
				else
				{
					Log.d(TAG, "Logged in to Carnival");

					// The server's list replaces any earlier one, including prizes that were never
					// delivered.
					s_unclaimedVirtualPrizes = unclaimedPrizes;

					RetrieveCurrentActivity();
					
					// Set once the activity load has been requested, not once it has finished, so
					// s_activeQuest may still be null when OnQuestsParsed runs.
					s_hasConnected = true;
				}
				s_isConnecting = false;
			}
		});
	}

	/**
	 * Tells the SDK the stored prizes were delivered, then passes each returned id to native code
	 * and clears the list. On error the list is kept, so a later check can deliver it again.
	 */
	public static void DeliverUnclaimed()
	{
		Log.d(TAG, "DeliverUnclaimed");

		if (s_unclaimedVirtualPrizes == null || s_unclaimedVirtualPrizes.size() == 0)
		{
			Log.d(TAG, "No unclaimed prizes to deliver");
			return;
		}

		if (s_carnivalApiClient == null)
		{
	    	Log.d(TAG, "Carnival API client is null");
			return;
		}

		s_carnivalApiClient.itemsDelivered(s_unclaimedVirtualPrizes, new Carnival.Callback<List<UnclaimedVirtualPrize>>()
		{
			@Override
			public void onComplete(List<UnclaimedVirtualPrize> prizes, ResponseError error)
			{
				if (error != null)
				{
					Log.d(TAG, "Error: " + error.getException().toString());
				}
				else
				{
					// Iterates the list the callback returns, not the stored list, so native code
					// hears only of prizes the SDK confirmed.
					for (UnclaimedVirtualPrize prize : prizes)
					{
						Log.d(TAG, "Delivering prize - " + prize.getId());
						
						GotUnclaimedPrize(prize.getId());
					}

					s_unclaimedVirtualPrizes = null;
				}
			}
		});
	}

	/**
	 * Maps env to the environment: "stag" gives STAGING, "live" gives LIVE, and anything else,
	 * such as null or "test", gives EVALUATION. It creates the client but does not connect.
	 */
	public static void Init(String key, String id, String secret, String env)
	{
		Log.d(TAG, "Init");
		
		s_carnivalSdkKey = key;
		s_clientId = id;
		s_clientSecret = secret;

		Carnival.Environment environment = Carnival.Environment.EVALUATION;
		if(env != null)
		{
			if(env.equals("stag"))
			{
				environment = Carnival.Environment.STAGING; 
			}
			else if(env.equals("live"))
			{
				environment = Carnival.Environment.LIVE; 
			}
		}
		
		Log.d(TAG, "s_carnivalSdkKey = " + s_carnivalSdkKey + ", s_clientId = " + s_clientId + ", carnivalEnv = " + env);
		s_carnivalApiClient = new CarnivalApiClient(environment, s_clientId, s_clientSecret, s_carnivalSdkKey, s_activity);
	}

	/**
	 * Called when quests have been loaded and parsed
	 */
	public static void OnQuestsParsed()
	{
		Log.d(TAG, "OnQuestsParsed");

		if (s_carnivalApiClient == null)
		{
			return;
		}

		// Once connected, a cached quest is resent to native code at once and a missing one is
		// loaded again; before that, ConnectClient's success path loads it.
		if (s_hasConnected)
		{
			Log.d(TAG, "Client already initialised.");
			
			if (s_activeQuest == null)
			{
				// Try fetch the current activity again
				RetrieveCurrentActivity();
			}
			else
			{
				Log.d(TAG, "Already retrieved current activity - " + s_activeQuest.getSlug());
				GotCurrentQuest(s_activeQuest.getSlug());
			}
		}
		else
		{
			ConnectClient();
		}
	}

	/**
	 * Removes only the first prize whose id matches, by its index, then returns at once rather
	 * than advancing the for-each over the changed list. An unknown id leaves the list as it was.
	 */
	public static void RemoveUnverifiedPrize(String prizeID)
	{
		int count = 0;
		Log.d(TAG, "Removing unverified prize - " + prizeID);
		
		if (s_unclaimedVirtualPrizes != null)
		{
			for (UnclaimedVirtualPrize prize : s_unclaimedVirtualPrizes)
			{
				if (prizeID.equals(prize.getId()))
				{
					s_unclaimedVirtualPrizes.remove(count);
					return;
				}
					
				count++;
			}
		}
	}

	/**
	 * On success the activity is cached and its slug sent to native code; on error or a null
	 * activity both stay as they were.
	 */
	public static void RetrieveCurrentActivity()
	{
		Log.d(TAG, "RetrieveCurrentActivity");

		if (s_carnivalApiClient == null)
		{
	    	Log.d(TAG, "Carnival API client is null");
			return;
		}

		s_carnivalApiClient.loadCurrentActivity(new Carnival.Callback<com.samsung.carnival.sdk.entities.Activity>()
		{
			@Override
			public void onComplete(com.samsung.carnival.sdk.entities.Activity activity, ResponseError error)
			{
				if (error != null)
				{
					Log.d(TAG, "Error: " + error.getException().toString());
				}
				else if (activity == null)
				{
					Log.d(TAG, "Activity not found");
				}
				else
				{
					Log.d(TAG, "Success");
					Log.d(TAG, "id = " + activity.getSlug() + ", msg = " + activity.getMessage());

					s_activeQuest = activity;
					GotCurrentQuest(s_activeQuest.getSlug());
				}
			}
		});
	}

	public static void ShowLastMessage()
	{
		Log.d(TAG, "ShowLastMessage");

		if (s_carnivalApiClient == null)
		{
	    	Log.d(TAG, "Carnival API client is null");
			return;
		}

		// Shows the SDK's most recent important popup on demand; nothing else in this class calls
		// it.
		s_carnivalApiClient.showLastImportantPopup();
	}
	
	public static void VerifyUnclaimedPrizes(String jsonString)
	{
		// Hands the JSON string straight to native code under the shared lock, without parsing it
		// here.
		synchronized (NativeGameLib.GetSyncObj())
		{
			VerifyUnclaimedPrizesNative(jsonString);
		}
	}
	private static native void VerifyUnclaimedPrizesNative(String jsonString);
	
	//-----------------------------------------------------------------------------------
    // Android Activity
	//-----------------------------------------------------------------------------------
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log.d(TAG, "onActivityResult - request = " + requestCode + ", result = " + resultCode);
		
		// data may be null, and its extras are only logged; the unchanged intent is forwarded
		// below.
		Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null)
        {
        	Log.d(TAG, "Extras = " + extras.toString());					
        }

		if (s_carnivalApiClient != null)
		{
			// Lets the client handle results of activities it started through the stored Android
			// activity.
			s_carnivalApiClient.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	/**
	 * Does nothing but log, because the client is created in Init.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
	}
	
	public static void onPause()
	{
		Log.d(TAG, "onPause");
		
		if(s_carnivalApiClient != null)
		{	    	
			s_carnivalApiClient.onPause();
		}
	}
	
	public static void onResume()
	{
		Log.d(TAG, "onResume");
		
		if(s_carnivalApiClient != null)
		{
			// The first resume after Init starts the connect, later resumes verify prizes, and
			// while a connect is running neither happens.
			if (s_isConnecting == false)
			{
				if (s_hasConnected == false)
				{
					ConnectClient();
				}
				else 
				{
					CheckUnclaimedPrizes();
				}
			}
		
			// The client's own resume handling runs whatever state the connection is in.
			s_carnivalApiClient.onResume();	    	
		}
    }
	
	public static void setActivity(Activity activity)
	{
		Log.d(TAG, "setActivity");
		
		// Must be set before Init, which is the only place the stored activity is handed to the
		// client.
		s_activity = activity;
	}
}
