/*
 * Exposes Firebase Analytics and Remote Config to the game through static methods, which all act
 * on one shared instance holding the SDK handles and the state of the current fetch. Initialise
 * creates that instance on the UI thread, sets up the SDK from the activity given to setActivity
 * and starts a Remote Config fetch. Nothing else completes the fetch: Update has to be called
 * repeatedly so UpdateFetch can poll the task. When the poll sees success, the fetched values are
 * activated and the native RemoteConfigFetched is called. Until the instance is flagged
 * initialised, every entry point is a no-op or returns an empty string.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Provider_FirebaseBackend
{
	/**
	 * Used only for SDK setup inside Initialise's runnable, so setActivity must run before that
	 * runnable does; the runnable itself is posted through MortarGameActivity.sActivity, a
	 * separate reference.
	 */
	private static Activity s_activity = null;
	private static Provider_FirebaseBackend s_instance = null;
	private boolean m_isInitialised = false;
	public FirebaseAnalytics m_firebaseAnalytics = null;
	public FirebaseRemoteConfig m_firebaseRemoteConfig = null;
	/**
	 * Together with m_isFetchInProgress this allows one outstanding fetch at a time: both are set
	 * by FetchRemoteConfigInternal and released by UpdateFetch once the task completes.
	 */
	private Task<Void> m_fetchTask = null;
	private boolean m_isFetchInProgress = false;

	public void FetchRemoteConfigInternal()
	{
		if (!m_isInitialised) return;
		Log.d("Provider_FirebaseBackend", "Firebase - Fetch attempt start");

		if (m_isFetchInProgress)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - Fetch is already in progress, wait for a result before doing another Fetch");
			return;
		}

		if (m_firebaseRemoteConfig == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - Update: Firebase Remote Config is null");
			return;
		}

		m_isFetchInProgress = true;
		// A cache expiration of zero seconds means every fetch asks the server rather than reusing
		// cached values.
		m_fetchTask = m_firebaseRemoteConfig.fetch(0L);
	}

	public void UpdateFetch()
	{
		if (!m_isInitialised) return;

		if (!m_isFetchInProgress)
			return;

		if (m_fetchTask == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - UpdateFetch: Fetch Task is null");
			return;
		}

		// Returns with the in-progress flag still set, so the next Update polls the same task
		// again.
		if (!m_fetchTask.isComplete()) return;

		// Cleared before the failure checks, so any completed task, successful or failed, lets a
		// later FetchRemoteConfig start a new fetch.
		m_isFetchInProgress = false;

		if (m_firebaseRemoteConfig == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - UpdateFetch: Firebase Remote Config is null");
			return;
		}

		if (!m_fetchTask.isSuccessful())
		{
			Log.e("Provider_FirebaseBackend", "Firebase - Fetch failed error message was: " + m_fetchTask.getException().getMessage());
			return;
		}

		Log.d("Provider_FirebaseBackend", "Firebase - Fetch completed successfully");
		// Activated first, so reads made inside the native callback see the fetched values.
		m_firebaseRemoteConfig.activateFetched();
		RemoteConfigFetched();
	}

	public boolean IsInitialised()
	{
		return m_isInitialised;
	}

	public void FlagIsInitialised()
	{
		m_isInitialised = true;
	}

	public Provider_FirebaseBackend()
	{

	}

	public static void setActivity(Activity activity)
	{
		s_activity = activity;
	}

	public static void Initialise()
	{
		// Only a call made after the runnable has assigned s_instance returns here.
		if(s_instance != null) return;

		Log.d("Provider_FirebaseBackend", "Firebase - Begin Initialisation");

		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Main thread
				s_instance = new Provider_FirebaseBackend();
				if(s_activity == null)
				{
					Log.e("Provider_FirebaseBackend", "Firebase - Initialise: Can't initialise because activity is null!");
					return;
				}

				// Flagged before the handles are assigned so that FetchRemoteConfig below passes
				// its IsInitialised check; the null checks on the handles in other methods cover
				// callers that see the flag before the handles.
				s_instance.FlagIsInitialised();
				FirebaseApp.initializeApp(s_activity);
				s_instance.m_firebaseAnalytics = FirebaseAnalytics.getInstance(s_activity);
				s_instance.m_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				FetchRemoteConfig();
				Log.d("Provider_FirebaseBackend", "Firebase - Initialised");
			}
		});
	}

	public static void SetUserAttribute(String key, String value)
	{
		if (s_instance == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SetUserAttribute: Provider backend is null");
			return;
		}

		if (!s_instance.IsInitialised())
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SetUserAttribute: Provider backend is not initialised");
			return;
		}

		if (s_instance.m_firebaseAnalytics == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SetUserAttribute: Firebase Analytics is not initialised");
			return;
		}

		Log.d("Provider_FirebaseBackend", "Firebase - SetUserAttribute: User attribute " + key + " set with value: " + value);
		s_instance.m_firebaseAnalytics.setUserProperty(key, value);
	}

	public static String GetRemoteConfigValue(String key)
	{
		// Every early exit returns this empty string, so callers cannot tell an unset key from an
		// uninitialised backend.
		String value = "";

		if (s_instance == null) return value;
		if (!s_instance.IsInitialised()) return value;
		if (key == null) return value;

		if (s_instance.m_firebaseRemoteConfig == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - GetRemoteConfigValue: Firebase remote config is null");
			return value;
		}

		value = s_instance.m_firebaseRemoteConfig.getString(key);

		if (value == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - GetRemoteConfigValue: Remote config value is null");
			value = "";
			return value;
		}

		Log.d("Provider_FirebaseBackend", "Firebase - GetRemoteConfigValue: Remote config value for key " + key + " is: " + value);
		return value;
	}

	public static void SendFirebaseEvent(String eventName, String eventData)
	{
		if (s_instance == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: Provider backend is null");
			return;
		}

		if (!s_instance.IsInitialised())
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: Provider backend is not initialised");
			return;
		}

		if (s_instance.m_firebaseAnalytics == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: Firebase Analytics is not initialised");
			return;
		}

		if (eventName == null || eventData == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: Invalid event name or data");
			return;
		}

		Log.d("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: JSON received: "+eventData);

		// Expects eventData shaped like {"keyValuePairs":[{"key":"level","value":"3"}]}, which
		// yields a bundle holding level="3"; each value is stored as a string. If the array or any
		// key or value is missing, the JSONException drops the whole event.
		Bundle bundle = new Bundle();

		try
		{
			JSONObject jsonObject = new JSONObject(eventData);
			JSONArray keyValuePairs = jsonObject.getJSONArray("keyValuePairs");

			for (int i = 0; i < keyValuePairs.length(); i++)
			{
				JSONObject keyValuePair = keyValuePairs.getJSONObject(i);
				String key = keyValuePair.getString("key");
				String value = keyValuePair.getString("value");
				bundle.putString(key, value);
			}
		} catch (JSONException e)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: JSON Parsing error with eventData: " + e.getMessage());
			return;
		}

		s_instance.m_firebaseAnalytics.logEvent(eventName, bundle);
	}

	/**
	 * Implemented in native code and called from UpdateFetch on whichever thread calls Update,
	 * after the fetched values have been activated.
	 */
	private static native void RemoteConfigFetched();

	public static String GetRemoteConfigKeys()
	{
		String jsonResult = "";

		if (s_instance == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - GetRemoteConfigKeys: Provider backend is null");
			return jsonResult;
		}

		if (!s_instance.IsInitialised())
		{
			Log.e("Provider_FirebaseBackend", "Firebase - GetRemoteConfigKeys: Provider backend is not initialised");
			return jsonResult;
		}

		if (s_instance.m_firebaseRemoteConfig == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - GetRemoteConfigKeys: Firebase remote config is null");
			return jsonResult;
		}

		// The keys are returned as {"keys":["a","b"]}; any earlier failure returns an empty string
		// instead.
		Set<String> keys = s_instance.m_firebaseRemoteConfig.getKeysByPrefix(null);
		jsonResult = new String("");

		try
		{
			JSONArray keysArray = new JSONArray();

			for (String key : keys)
			{
				keysArray.put(key);
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("keys", keysArray);
			jsonResult = jsonObject.toString();
		}
		catch (JSONException e)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - SendFirebaseEvent: JSON Parsing error with eventData: " + e.getMessage());
			return jsonResult;
		}

		return jsonResult;
	}

	public static void FetchRemoteConfig()
	{
		if (s_instance == null)
		{
			Log.e("Provider_FirebaseBackend", "Firebase - FetchRemoteConfig: Provider backend is null");
			return;
		}

		if (!s_instance.IsInitialised())
		{
			Log.e("Provider_FirebaseBackend", "Firebase - FetchRemoteConfig: Provider backend is not initialised");
			return;
		}

		s_instance.FetchRemoteConfigInternal();
	}

	/**
	 * Each call polls the pending fetch once, so this has to keep being called until the fetch
	 * completes, or RemoteConfigFetched never fires.
	 */
	public static void Update()
	{
		if (s_instance == null) return;
		if (!s_instance.IsInitialised()) return;

		s_instance.UpdateFetch();
	}
}
