/*
 * Wraps the FirebaseRemoteConfig singleton in static methods called from native code. Initialise
 * must run first, since every other method uses the field it sets. Fetch requests values with a
 * given cache expiry and reports the outcome to native OnFetchResult while holding the native
 * library's sync lock. ActivateFetchedConfig then makes fetched values visible to the getters,
 * which fall back to values given to SetDefaultValues.
 */
package com.taltatia.mortar;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfigService
{
	private static String TAG = "com.taltatia.mortar.FirebaseRemoteConfigService";

	private static FirebaseRemoteConfig s_firebaseRemoteConfig;

	public static boolean Initialise(boolean developerModeEnabled)
	{
		s_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		if (s_firebaseRemoteConfig == null)
		{
			Log.e(TAG,"Firebase remote config is not available!");
			return false;
		}

		FirebaseRemoteConfigSettings.Builder builder = null;
		// The two branches differ only in the developer-mode flag they pass.
		if (!developerModeEnabled)
		{
			builder = new FirebaseRemoteConfigSettings.Builder().
					  setDeveloperModeEnabled(false);
		}
		else
		{
			builder = new FirebaseRemoteConfigSettings.Builder().
					  setDeveloperModeEnabled(true);
		}
		s_firebaseRemoteConfig.setConfigSettings(builder.build());

		Log.d(TAG, "FirebaseRemoteConfigService Initialised.");

		return true;
	}

	public static void Fetch(int numSecsBetweenFetches)
	{
		// Fetch remote config values.
		long cacheExpirySeconds = numSecsBetweenFetches;

		// The listener is bound to the game activity, so the Task API drops it if that activity
		// stops before the fetch completes.
		s_firebaseRemoteConfig.fetch(cacheExpirySeconds).
		addOnCompleteListener(MortarGameActivity.sActivity,
							  new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				if (task.isSuccessful())
				{
					synchronized (NativeGameLib.GetSyncObj())
					{
						OnFetchResult(true, null);
					}
				}
				else
				{
					String error = null;
					error = task.getException().toString();

					synchronized (NativeGameLib.GetSyncObj())
					{
						// On failure the task's exception text goes to native code; on success the
						// error is null.
						OnFetchResult(false, error);
					}
				}
			}
		});
	}

	public static void ActivateFetchedConfig()
	{
		s_firebaseRemoteConfig.activateFetched();
	}

	public static void SetDefaultValues(Bundle defaultValues)
	{
		Map<String, Object> defaultMap = new HashMap<String, Object>();
		for (String key : defaultValues.keySet())
		{
			// Each Bundle value is copied unchanged under its own key.
			defaultMap.put(key, defaultValues.get(key));
		}
		s_firebaseRemoteConfig.setDefaults(defaultMap);
	}

	public static boolean HasKey(String key)
	{
		FirebaseRemoteConfigValue theValue = s_firebaseRemoteConfig.getValue(key);
		if (theValue == null)
		{
			return false;
		}
		else if (theValue.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			// Only values from defaults or fetched config count; the static source means neither
			// held the key, so false is returned.
			return true;
		}

		return false;
	}

	public static long GetIntegerValue(String key)
	{
		return s_firebaseRemoteConfig.getLong(key);
	}

	public static double GetDoubleValue(String key)
	{
		return s_firebaseRemoteConfig.getDouble(key);
	}

	public static boolean GetBooleanValue(String key)
	{
		return s_firebaseRemoteConfig.getBoolean(key);
	}

	public static String GetStringValue(String key)
	{
		return s_firebaseRemoteConfig.getString(key);
	}

	/**
	 * Implemented in native code and called from the fetch listener while the sync object is
	 * locked.
	 */
	private static native void OnFetchResult(boolean success, String errorMessage);
}
