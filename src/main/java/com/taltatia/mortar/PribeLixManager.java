/*
 * Static bridge between the game code and the PribeLix Android SDK, keeping the app key, bricknet
 * id, device token and phash as shared static state. onCreate must run first because almost every
 * method reads s_activity or the rich-message utility that onCreate creates. SetAppKey,
 * SetBricknetId and OptInForRegistration each call AttemptToRegisterUser, which acts only once all
 * three have happened; if the library has no device token, it fetches one from GCM in the
 * background. Tags are cached and queued by SetTag and sent in one batch by SendPendingTags.
 * GetTag results return to native code through GotTagValue, and onPause/onResume forward lifecycle
 * events and restore the phash around video playback.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;
import com.pribelix.android.sdk.rich.RichMessageUtility;
import com.pribelix.android.sdk.rich.RichMessagesResponseHandler;
import com.pribelix.interstitials.OLInterstitialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every field and method is static, so the whole process shares one state and there is no instance
 * to construct.
 */
public class PribeLixManager
{
	static String TAG = "com.taltatia.mortar.PribeLixManager";
	
	/**
	 * Filled by AttemptToRegisterUser, either from the library or from the GCM task;
	 * SendPendingTags and AttemptToSetTrackingId do nothing useful while it is empty.
	 */
	static volatile String 	s_deviceToken = "";
	/**
	 * Empty means no current user, which blocks RegisterEvent, SetTag, GetTag and registration.
	 */
	static volatile String 	s_bricknetId = "";
	/**
	 * The first non-empty value set through SetAppKey initialises the library; most library calls
	 * here are skipped while it is empty.
	 */
	static volatile String 	s_appKey = "";
	/**
	 * Written by the rich-inbox fetch, HandleIntent, SetPhash and UpdateSessionWithPhash;
	 * RegisterEvent attaches it whenever it is non-empty.
	 */
	static volatile String 	s_pHash = "";
	/**
	 * Lock shared by AttemptToRegisterUser and the wait loop inside its background task.
	 */
	static Object 			s_syncObj = new Object();
	/**
	 * Set once onResume gets past its app-key check; SetAppKey uses it to replay a resume that
	 * happened before the key arrived.
	 */
	static volatile boolean s_registeredResume = false;
	static volatile boolean s_isCurrentlyRegistering = false;
	/**
	 * Set only by OptInForRegistration and never cleared in this class.
	 */
	static volatile boolean s_hasOptedForRegistration = false;
	/**
	 * Cleared by every SetBricknetId call and set each time setTrackingID is sent to the library.
	 */
	static volatile boolean s_trackingIdSet = false;
	
	/**
	 * Set by onCreate; most methods dereference it without checking.
	 */
	static Activity 		s_activity = null;
	
	/**
	 * Created once by InitRichInbox.
	 */
	private static RichMessageUtility 			s_utilsRichMsg 							= null;
	/**
	 * Snapshot taken by RichInboxGetAllMessages; GetRichMessage and the two SetRichMessage methods
	 * index into it, so it must be taken before they are called.
	 */
	private static List<RichMessage> 			s_allRichMessages 						= null;
	/**
	 * Cleared when a fetch starts and set only by a successful fetch, so the game can poll for
	 * completion.
	 */
	static boolean					 			s_richMessagesFetched					= false;
	/**
	 * Last value sent or queued for each tag name for the current bricknet id; cleared when the id
	 * changes.
	 */
	private static HashMap<String, JSONObject> 	s_cachedTagMap							= new HashMap<String, JSONObject>();
	/**
	 * Tags changed since the last send, keyed by name so that repeated changes to one tag collapse
	 * into a single entry.
	 */
	private static HashMap<String, JSONObject> 	s_pendingTags							= new HashMap<String, JSONObject>();
	/**
	 * Set by onPause after a recent video start and consumed by the next onResume.
	 */
	private static boolean						s_restorePhash							= false;
	/**
	 * Millisecond timestamp of the last video start, or 0 when none is pending.
	 */
	public static long 							s_timePlayVideo 						= 0;
	
	public static void onCreate(Activity activity)
	{
		Log.d(TAG, "onCreate");
		s_activity = activity;
		
		// s_activity must already be assigned, because InitRichInbox reads its application
		// context.
		InitRichInbox();
		
		Logger.errorLogEnabled = true;
		Logger.infoLogEnabled = true;
		Logger.debugLogEnabled = true;
		Logger.warningLogEnabled = true;
		Logger.verboseLogEnabled = true;
	}
	
	/**
	 * Maps the game's placement string to a Placement, for example "INTERSTITIAL_PLACEMENT_3" to
	 * PLACEMENT_3. Any unrecognised string falls back to PLACEMENT_APP_OPEN.
	 */
	public static void DisplayInterstitial(String interstitialType)
	{
		Log.d(TAG, "----- Display Interstitial function ----");

		// only once the app key has been set
		if (s_appKey.length() != 0)
		{
			Placement display = Placement.PLACEMENT_APP_OPEN;
			if (new String("INTERSTITIAL_PLACEMENT_APP_OPEN").equals(interstitialType))
				display = Placement.PLACEMENT_APP_OPEN;
			else if (new String("INTERSTITIAL_PLACEMENT_1").equals(interstitialType))
				display = Placement.PLACEMENT_1;
			else if (new String("INTERSTITIAL_PLACEMENT_2").equals(interstitialType))
				display = Placement.PLACEMENT_2;
			else if (new String("INTERSTITIAL_PLACEMENT_3").equals(interstitialType))
				display = Placement.PLACEMENT_3;
			else if (new String("INTERSTITIAL_PLACEMENT_4").equals(interstitialType))
				display = Placement.PLACEMENT_4;
			else if (new String("INTERSTITIAL_PLACEMENT_5").equals(interstitialType))
				display = Placement.PLACEMENT_5;
			else if (new String("INTERSTITIAL_PLACEMENT_6").equals(interstitialType))
				display = Placement.PLACEMENT_6;
			else if (new String("INTERSTITIAL_PLACEMENT_7").equals(interstitialType))
				display = Placement.PLACEMENT_7;
			else if (new String("INTERSTITIAL_PLACEMENT_8").equals(interstitialType))
				display = Placement.PLACEMENT_8;
			else if (new String("INTERSTITIAL_PLACEMENT_9").equals(interstitialType))
				display = Placement.PLACEMENT_9;
			
			// The library receives this intent for OLInterstitialActivity together with the
			// placement, and uses s_activity as the host.
			Intent i = new Intent(s_activity.getApplicationContext(), OLInterstitialActivity.class); 
	  		OlAndroidLibrary.getInstance(s_activity.getApplicationContext()).displayInterstitial(display, i, s_activity);
		}
	}
	
	public static void InitRichInbox ()
	{
		// Later calls keep the first utility, so calling onCreate again does not replace it.
		if (s_utilsRichMsg == null)
		{
			s_utilsRichMsg = new RichMessageUtility(s_activity.getApplicationContext());
		}
	}
	
	// ----- Rich Inbox Interface to Game Code ----
		
	public static void RichInboxFetchMsgs ()
	{
		Log.d(TAG, "----- Rich Inbox fetching ----");
		
		// Cleared before the key check, so a call made without an app key leaves the flag false.
		s_richMessagesFetched = false;

		// only once the app key has been set
		if (s_appKey.length() != 0)
		{
			
			// Asynchronous; a failure only logs, so RichInboxMessagesFetched stays false.
			s_utilsRichMsg.getMessagesFromPribelix(new RichMessagesResponseHandler() {
				@Override
				public void onSuccess(List<RichMessage> richMessages)
				{
					Log.d(TAG, "--- RichInbox fetched: " + richMessages.size() + " messages");
					s_richMessagesFetched = true;
					
					// set up the phash since we should have it now
					if (richMessages.size() > 0)
					{
						try
						{
							// Takes the first message's phash; any exception leaves the previous
							// s_pHash in place.
							s_pHash = richMessages.get(0).getPhash();
						}
						catch (Exception e)
						{
							;
						}
					}
				}
				@Override
				public void onFailure(String error)
				{
					Log.d(TAG, "--- RichInbox fetch FAILED to refresh:" + error);
				}
			});
		}
	}

	public static int RichInboxGetAllMessages()
	{
		// Replaces the snapshot whether or not a fetch has completed.
		s_allRichMessages = s_utilsRichMsg.getAll(); 
		Log.d(TAG, "Number of messages: " + s_allRichMessages.size());

		return s_allRichMessages.size();
	}
	
	public static boolean RichInboxMessagesFetched()
	{
		return s_richMessagesFetched;
	}
	
	/**
	 * Serialises one message from the snapshot into a JSON string under short keys, for example
	 * "blbl" for the call-to-action button text. An index outside 0..size-1, such as 3 when there
	 * are three messages, returns "". An exception returns a fixed marker string instead of JSON.
	 */
	public static String GetRichMessage (int idx)
	{
		String ret = "";
		
		if (idx >= 0 && idx < s_allRichMessages.size())
		{
			RichMessage richMsg = s_allRichMessages.get(idx);
			
			try
			{
				JSONObject richMsgValues = new JSONObject();
				
				richMsgValues.put("sline", richMsg.getSubjectLine());
				richMsgValues.put("content", richMsg.getContentHtml());
				richMsgValues.put("blbl", richMsg.getCtaButtonText());
				richMsgValues.put("burl", richMsg.getCtaButtonUrl());
				richMsgValues.put("card_url", richMsg.getCardImageUrl());
				richMsgValues.put("bg_color", richMsg.getCardBackgroundColour());					
				richMsgValues.put("fg_color",richMsg.getCardForegroundColour());
				richMsgValues.put("msgId",richMsg.getMessageId());	
				richMsgValues.put("phash",richMsg.getPhash());	
				richMsgValues.put("read",richMsg.isReadStatus());	
				richMsgValues.put("end",richMsg.getExpiry());	
				richMsgValues.put("created",richMsg.getCreatedAt());	
				richMsgValues.put("metadata", richMsg.getMetadata());
				
				ret = richMsgValues.toString();
				
				Log.d(TAG, "JSON: " + ret);
			}
			catch (Exception e)
			{
				ret = "exception richInboxGetMessage";
				Log.d(TAG, "Exception GetRichMessage (" + idx + "): " + e);
			}
		}
		
		return ret;
	}
	
	// mark the message with this id as read
	public static void SetRichMessageRead ( int id )
	{
		// find the message with this id
		boolean messageFound = false;
		
		// Linear scan that stops at the first matching id through messageFound; an id that is not
		// found does nothing.
		for (int i = 0; i < s_allRichMessages.size() && !messageFound; i ++)
		{
			if (s_allRichMessages.get(i).getMessageId() == id)
			{
				messageFound = true;
				s_utilsRichMsg.openMessage("", s_allRichMessages.get(i));
				// Retakes the snapshot so its read status reflects the open; messageFound ends the
				// loop before it indexes the new list.
				RichInboxGetAllMessages();
			}
		}
	}

	// register a click event for the button of the message with this id
	public static void SetRichMessageButtonClicked ( int id )
	{
		// find the message with this id
		boolean messageFound = false;
		
		// Same scan as SetRichMessageRead, but it records a "Click" app event with that message's
		// button URL and its own phash rather than s_pHash.
		for (int i = 0; i < s_allRichMessages.size() && !messageFound; i ++)
		{
			if (s_allRichMessages.get(i).getMessageId() == id)
			{
				messageFound = true;
				OlAndroidLibrary.getInstance(s_activity).registerAppEvent(
					"Click",
					s_allRichMessages.get(i).getCtaButtonUrl(),
					s_allRichMessages.get(i).getPhash());
			}
		}
	}
	
	public static int GetNumRichMessagesUnread()
	{
		// Reads the count from the utility, not from the snapshot.
		return s_utilsRichMsg.getUnreadCount();
	}

	// ----- Local Notification Interface to Game Code ----
	
	public static void ScheduleLocalNotification ( String message, String campaign, int delaySeconds, String metaData ) 
	{
		Log.d(TAG, "ScheduleLocalNotification  " + message + " - metaData - " + metaData);
		// Widened to long before being multiplied by 1000, so 90 seconds becomes 90000 ms with no
		// int overflow; tapping the notification targets MortarGameActivity.
		long mySeconds = delaySeconds;
		OlAndroidLibrary.getInstance(s_activity).scheduleLocalNotification (
				message, 
				campaign, 
				mySeconds * 1000, 
				metaData, 
				MortarGameActivity.class, 
				R.drawable.icon_notification);
	}
	
	public static void CancelAllScheduledLocalNotifications() 
	{
		Log.d(TAG, "cancelAllScheduledLocalNotifications");
		OlAndroidLibrary.getInstance(s_activity).cancelAllScheduledLocalNotifications();
	}

	// ----- PribeLix API here ----
	public static void SendPendingTags ()
	{
		// Nothing is queued, so there is nothing to send or clear.
		if (s_pendingTags.size() == 0)
		{
			return;
		}
		
		// If the key, id or token is missing, queued tags are dropped rather than kept for later.
		if (s_appKey.length() == 0 || s_bricknetId.length() == 0 || s_deviceToken.length() == 0)
		{
			s_pendingTags.clear();
		}
		else
		{
			// send
			ArrayList<JSONObject> l = new ArrayList<JSONObject>();
			
		    for (Map.Entry<String, JSONObject> entry : s_pendingTags.entrySet()) 
		    {
		    	JSONObject tagJson = entry.getValue();
		    	l.add(tagJson);
		    }
		    // Cleared before the library call, so each queued change goes into exactly one batch.
		    s_pendingTags.clear();
		    OlAndroidLibrary.getInstance(s_activity).batchSetTag(l);
		}		    
	}
	
	// returns the highest stored choice
	public static int CheckAllRegistrationChoices ()
	{
		Log.d(TAG, "CheckAllRegistrationChoices");
		// Returns 0 when there is no activity, no package name, no prefs or no Integer entry;
		// non-Integer values are skipped. For example, {"default":2,"x":5} gives 5.
		int bestChoice = 0;
		
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to GetRegistrationChoice with null activity");
			return bestChoice;
		}
		
		String packageName = s_activity.getPackageName();
		if (packageName.length() == 0)
			return bestChoice;

		// All four registration-choice methods use this same prefs file, named from the package
		// name plus ".olRegChoices".
		SharedPreferences olRegChoices = s_activity.getSharedPreferences(packageName + ".olRegChoices", Context.MODE_PRIVATE);
		if ( olRegChoices != null )
		{
			Map<String,?> keys = olRegChoices.getAll();
	
			if (keys != null)
			{
				
				bestChoice = 0;
				for(Map.Entry<String, ?> entry : keys.entrySet())
				{
					Object keyValObj = entry.getValue();
					if (keyValObj != null && keyValObj instanceof Integer)
					{
						int curChoice = (Integer)keyValObj;

						Log.d(TAG, "choice id: " + entry.getKey() + ", " + curChoice);
						
						if (curChoice > bestChoice)
							bestChoice = curChoice;
					}
				}
			}
		}
	
		return bestChoice;
	}
	
	/**
	 * Writes "default" = 2 only when the prefs file is empty, so choices already stored are never
	 * overwritten.
	 */
	private static void SetDefaultRegistrationChoiceIfNone ()
	{
		Log.d(TAG, "SetDefaultRegistrationChoiceIfNone");
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to SetDefaultRegistrationChoiceIfNone with null activity");
			return;
		}
		
		String packageName = s_activity.getPackageName();
		if (packageName.length() == 0)
			return;

		SharedPreferences olRegChoices = s_activity.getSharedPreferences(packageName + ".olRegChoices", Context.MODE_PRIVATE);
		if ( olRegChoices == null )
		{
			Log.d(TAG, "Unable to get olRegChoices shared prefs");
			return;
		}
		
		if (olRegChoices.getAll() == null || olRegChoices.getAll().size() == 0)
			SetRegistrationChoice ("default", 2);	// default choice when none is stored
	}
	
	// gets the registration choice
	public static int GetRegistrationChoice(String id)
	{
		Log.d(TAG, "GetRegistrationChoice - " + id);
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to GetRegistrationChoice with null activity");
			return 0;
		}
		
		String packageName = s_activity.getPackageName();
		if (packageName.length() == 0)
			return 0;

		SharedPreferences olRegChoices = s_activity.getSharedPreferences(packageName + ".olRegChoices", Context.MODE_PRIVATE);
		if ( olRegChoices == null )
			return 0;
	
		// An id that was never stored reads as 0, the same as every failure path above.
		int choice = olRegChoices.getInt(id, 0);
		return choice;
	}

	// stores the registration choice for this id
	public static void SetRegistrationChoice(String id, int choice)
	{
		Log.d(TAG, "SetRegistrationChoice - " + id + ", " + choice);
		if (s_activity == null)
		{
			Log.d(TAG, "Attempted to SetRegistrationChoice with null activity");
			return;
		}
		
		String packageName = s_activity.getPackageName();
		if (packageName.length() == 0)
			return;

		SharedPreferences olRegChoices = s_activity.getSharedPreferences(packageName + ".olRegChoices", Context.MODE_PRIVATE);

		// store this id number
		SharedPreferences.Editor editor = olRegChoices.edit();
		editor.putInt(id, choice);
		// commit writes synchronously, so a following GetRegistrationChoice sees the new value.
		editor.commit();
	}
	
	/**
	 * Empty or null clears the id and returns without registering. When the id changes, tags
	 * queued under the old id are flushed before the assignment below, and the cache is cleared so
	 * the new user gets every tag sent again.
	 */
	public static void SetBricknetId(String bn)
	{
		Log.d(TAG, "SetBricknetId - " + bn);
		s_trackingIdSet = false;
		
		if ( bn == null || bn.length() == 0)
		{
			s_bricknetId = "";		
			return;
		}
		
		if (!s_bricknetId.equals(bn))
		{
			// send any pending tags to the previous user
			SendPendingTags ();
			s_cachedTagMap.clear();
		}
		
		if (s_activity != null)
		{
			if (s_appKey != null && s_appKey.length() > 0)
			{
				// s_bricknetId still holds the previous id here, because the assignment comes
				// later.
				Log.d(TAG, "Setting pribelix tracking id(2) to: " + s_bricknetId);
				OlAndroidLibrary.getInstance(s_activity).setTrackingID(bn);
				s_trackingIdSet = true;
			}
		}
			
		// Assigned only after the flush, so SendPendingTags sent under the old id.
		s_bricknetId = bn;
		
		AttemptToRegisterUser();
	}
	
	public static void SetAppKey(String key)
	{
		Log.d(TAG, "SetAppKey");
		if (key == null || key.length() == 0)
		{
			return;		
		}			
		
		// only initialise the library the first time a key is set
		if (s_appKey.length() == 0)
		{
			Options options = new Options();
			options.appKey = key;
			options.disableAutoActivityTracking = true;
			options.appIcon = R.drawable.icon_notification;
			OlAndroidLibrary.init(s_activity.getApplication(), options);
		}
		
		s_appKey = key;
		
		// onResume returned early while the key was empty, so the first resume is registered here
		// instead.
		if (!s_registeredResume)
		{
			onResume();
		}
		
		AttemptToRegisterUser();
	}
	
	/**
	 * Stores a default registration choice when none exists, then retries registration.
	 */
	public static void OptInForRegistration()
	{
		Log.d(TAG, "OptInForRegistration");
		s_hasOptedForRegistration = true;	
		
		SetDefaultRegistrationChoiceIfNone ();

		AttemptToRegisterUser();
	}
	
	public static String GetBricknetId()
	{
		return s_bricknetId;
	}
	
	public static String GetAppKey()
	{
		return s_appKey;
	}	

	
	/**
	 * Unlike AttemptToRegisterUser, this also needs a device token; it returns true straight away
	 * if a tracking id has already been sent.
	 */
	public static boolean AttemptToSetTrackingId()
	{
		Log.d(TAG, "AttemptToSetTrackingId");
		if (s_trackingIdSet)
		{
			return true;
		}
					
		if (	s_bricknetId == null || s_bricknetId.length() <= 0 
			||	s_appKey == null || s_appKey.length() <= 0 			
			||	s_deviceToken == null || s_deviceToken.length() <= 0
			||  s_activity == null)
		{
			Log.d(TAG, "can't AttemptToSetTrackingId");
			return false;
		}
		
		OlAndroidLibrary.getInstance(s_activity).setTrackingID(s_bricknetId);	
		s_trackingIdSet = true;
					
		return true;
	}
	
	public static void AttemptToRegisterUser()
	{
		// Holding s_syncObj serialises the check-and-start sequence, so only one GCM task can be
		// launched.
		synchronized (s_syncObj) 
		{
			Log.d(TAG, "AttemptToRegisterUser");
			
			if (		s_appKey == null || s_appKey.length() == 0 
					||  s_bricknetId == null || s_bricknetId.length() == 0		
					||	s_activity == null
					||  !s_hasOptedForRegistration
					|| 	s_isCurrentlyRegistering )
			{
				// Logs each guard condition in order, so the log shows which requirement is still
				// missing.
				Log.d(TAG, "Unable to register yet " 
						+ "(0) " + (s_appKey == null) 
						+ " (1) " + (s_appKey.length() == 0)
						+ " (2) " + (s_bricknetId == null) 
						+ " (3) " + (s_bricknetId.length() == 0)
						+ " (4) " + (s_activity == null)
						+ " (5) " + (!s_hasOptedForRegistration)
						+ " (6) " + (s_isCurrentlyRegistering));

				return;
			}

			// Sets the tracking id before registering the device, so the device is registered for
			// the current bricknet id.
			if (!s_trackingIdSet)
			{
				Log.d(TAG, "Setting pribelix tracking id to: " + s_bricknetId);
				OlAndroidLibrary.getInstance(s_activity).setTrackingID(s_bricknetId);		
				s_trackingIdSet = true;
			}
	
	        // get Device Token from pribelix
			s_deviceToken = OlAndroidLibrary.getInstance(s_activity).getDeviceToken();
	        
	        // re-register the device so that PribeLix associates the token with the current Bricknet ID
			if (s_deviceToken != null && s_deviceToken.length() != 0)
			{
				// A token the library already has is registered again, so it becomes linked to the
				// current bricknet id.
				Log.d(TAG, "Registering with existing device token received: " + s_deviceToken);
				OlAndroidLibrary.getInstance(s_activity).registerDeviceWithToken(s_deviceToken);
			}
			else
			{
				// need to get a token
				final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(s_activity);
				// Set before the task starts so later calls bail out in the guard above instead of
				// starting a second registration. doInBackground clears it, whether or not a token
				// came back.
				s_isCurrentlyRegistering = true;
		
		        // The GCM register call blocks, so it runs in doInBackground, off the UI thread.
		        new AsyncTask<Void, Void, String>() {
		        	@Override
		            protected String doInBackground(Void... params) {
		                String msg = "";
		                try {
		                    // Reads the GCM sender id from the manifest via PushServiceUtilities.
		                    String deviceToken = gcm.register(PushServiceUtilities.GetGCMSenderIdFromManifest());
		                    msg = "GCM Registered, deviceToken = " + deviceToken;
		                    Log.d(TAG, "got deviceToken");
		                    // Stored before the wait loop, so onPostExecute and other methods see
		                    // the new token.
		                    s_deviceToken = deviceToken;
		                    
		    		        // Reads the id outside the lock, then compares it by reference inside
		    		        // the lock. The loop spins until it gets s_syncObj and the reference
		    		        // has not changed, which also waits for any AttemptToRegisterUser
		    		        // holding the lock to finish.
		    		        for ( ; ; )
		    		        {
		    		        	// wait until the bricknet id is not being changed
		    		        	String currentBn = s_bricknetId; 
		    		        	
		    		        	synchronized (s_syncObj) 
		    		        	{
		    		        		if (currentBn == s_bricknetId)
		    		        		{
		    		            		break;
		    		        		}
								}
		    		        }
		    		        
		    		        // Clearing the flag lets later AttemptToRegisterUser calls get past
		    		        // the guard again.
		    		        s_isCurrentlyRegistering = false;
		                } catch (Exception ex) {
		                	Log.d(TAG, "Exception - " + ex);	
		                	s_isCurrentlyRegistering = false;
		                	// Returning null tells onPostExecute to skip device registration.
		                	return null;
		                }
		                return msg;
		            }
		        	
		            @Override
		            protected void onPostExecute(String msg) {
		            	// null when no token came back; a later attempt registers
		            	if (msg == null) {
		            		return;
		            	}
		            	Log.d(TAG, msg);

	                    // once the registration is complete, register the device so that PribeLix can associate the deviceToken with the bricknetId
		            	OlAndroidLibrary.getInstance(s_activity).registerDeviceWithToken(s_deviceToken);
		            }
		        }.execute(null, null, null);
			}
		} // synchronized end
	}
	
	public static void UpdateSessionWithPhash(String p)
	{
		// Unlike SetPhash, this ignores an empty value, then pushes the phash to the library and
		// records an open for it.
		if (p == null || p.length() == 0)
		{
			return;
		}			

		s_pHash = p;

		OlAndroidLibrary.getInstance(s_activity).pushPhashForTracking(p);
		OlAndroidLibrary.getInstance(s_activity).trackLastPhashOpen();
	}

	/**
	 * Stores any value, null included, without telling the library; RegisterEvent and the onResume
	 * restore use it later.
	 */
	public static void SetPhash(String p)
	{
		// just store the phash when it gets set
		s_pHash = p;
	}
	
	/**
	 * Needs an activity and a bricknet id but not an app key; the phash is added only when it is
	 * non-empty.
	 */
	public static void RegisterEvent(String eventName, String eventDetails)
	{
		// make sure it's valid
		if (s_activity == null)
		{
			return;
		}
		
		if (s_bricknetId.length() == 0)
		{
			Log.d(TAG, "Attempted to register event " + eventName + " with no set bricknet id");
			return;
		}
		
		if (s_pHash == null || s_pHash.length() <= 0)
		{
			OlAndroidLibrary.getInstance(s_activity).registerAppEvent(eventName, eventDetails);
		}
		else
		{
			OlAndroidLibrary.getInstance(s_activity).registerAppEvent(eventName, eventDetails, s_pHash);				
		}
	}
	
	/**
	 * Only queues the tag; SendPendingTags sends it. Setting "level" to "3" twice queues it once.
	 * A later "4" updates the cached object, and the type from the first call is kept.
	 */
	public static void SetTag(String tagName, String tagValue, String typeString)
	{
		// make sure it's valid
		if (s_bricknetId.length() == 0)
		{
			Log.d(TAG, "Attempted to set tag " + tagName + " with no set bricknet id");
			return;
		}
		
		if (s_appKey == null || s_appKey.length() == 0)
		{
			return;
		}
			
		try
		{
			JSONObject cachedTag = s_cachedTagMap.get(tagName);
						
			if (cachedTag != null)
			{
				// if this is the same then don't schedule a request to set it
				if (!cachedTag.getString("value").equals(tagValue))
				{
					// The cached and pending maps hold the same JSONObject, so this change is what
					// gets sent.
					cachedTag.put("value", tagValue);
				
					s_pendingTags.put(tagName, cachedTag);
				}
			}
			else
			{
				JSONObject tagJson = new JSONObject();
			
				tagJson.put("name", tagName);
				tagJson.put("value", tagValue);
				tagJson.put("type", typeString);
			
				s_cachedTagMap.put(tagName, tagJson);
				s_pendingTags.put(tagName, tagJson);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception - " + e);
		}
		
	}
	
	/**
	 * Without a bricknet id, the game is answered at once with "". Without an app key, it returns
	 * with no answer at all.
	 */
	public static void GetTag(String tagName)
	{
		// make sure it's valid
		if (s_bricknetId.length() == 0)
		{
			Log.d(TAG, "Attempted to get tag " + tagName + " with no set bricknet id");
			GotTagValue(tagName, "");
			return;
		}
		
		if (s_appKey == null || s_appKey.length() == 0)
		{
			return;
		}
		
		// Final copy so the anonymous handler can capture the tag name.
		final String tagNameFinal = tagName;
		

		// Only onSuccess is overridden; it passes the raw response string to native code.
		OLAndroidAsyncResponseHandler responseHandler = new OLAndroidAsyncResponseHandler() {

			@Override
			public void onSuccess(String response) 
			{
				String tagValue = response;

				Log.v(TAG, tagValue);
		
				GotTagValue(tagNameFinal, tagValue);
			}
			
		};
		OlAndroidLibrary.getInstance(s_activity).getTagValue(tagName, responseHandler);		
	}
	
	public static void GotTagValue(String tagName, String tagValue)
	{
		
		// Calls into native code only while holding NativeGameLib's lock object, so the call is
		// serialised with other code that uses that lock.
		synchronized(NativeGameLib.GetSyncObj())
		{
			GotTagValueNative(tagName, tagValue);
		}
	}

	public static void HandleIntent(Intent data)
	{
		// data must not be null, because it is dereferenced below; the phash is read after the
		// library has seen the intent.
		OlAndroidLibrary.getInstance(s_activity).registerIntent(data);
		
		// keep the phash sent with the intent
		Bundle bundle = data.getExtras();
		if(bundle != null){
			if(bundle.get("p") != null) {
				// Replaces s_pHash whenever the extras carry a "p" value.
				s_pHash = (String) bundle.get("p");
			} 
		}
	}
	
	static public void onResume()
	{
		// only once the app key has been set
		if (s_appKey == null || s_appKey.length() == 0)
		{
			return;
		}
		
		// Set only after the key check, so SetAppKey can still replay a resume that was skipped.
		s_registeredResume = true;
		Log.d(TAG, "PribeLix onResume " + s_restorePhash);
		// restore phash if we need to
		if (s_restorePhash)
		{
			s_restorePhash = false;
			Log.d(TAG, "PribeLix set phash " + s_pHash);
			// Pushes the phash saved during pause before the resume is registered.
			OlAndroidLibrary.getInstance(s_activity).pushPhashForTracking(s_pHash);
		}
		// end restore phash
		
		OlAndroidLibrary.getInstance(s_activity).registerResume(s_activity);
	}
	
	/**
	 * true records the current time as the video start; false clears it.
	 */
	static public void PribeLixNotifyPlayVideo( boolean set )
	{
		if (set)
		{
			s_timePlayVideo = System.currentTimeMillis();
		}
		else
		{
			s_timePlayVideo = 0;
		}
	}
	
	static public void onPause()
	{
		// only once the app key has been set
		if (s_appKey == null || s_appKey.length() == 0)
		{
			return;
		}
		
		long current = System.currentTimeMillis();
		Log.d(TAG, "PribeLix onPause " + current + " " + s_timePlayVideo + " " + s_pHash);
		// remember to restore the phash if a video started shortly before the pause
		if (current - s_timePlayVideo < 10 * 1000 && !"".equals(s_pHash))
		{
			Log.d(TAG, "PribeLix onPause save phash");
			s_restorePhash = true;
		}
		// Reset so a later pause does not reuse an old video start.
		s_timePlayVideo = 0;
		// end restore phash

		OlAndroidLibrary.getInstance(s_activity).registerPause(s_activity);
	}
	
	// --- Native Functions ---
	static private native void GotTagValueNative(String tagName, String tagValue);
	/**
	 * Implemented in native code; public, so callers outside this class can reach it.
	 */
	public static native void InterstitialLinkClicked( String link );
	
}
