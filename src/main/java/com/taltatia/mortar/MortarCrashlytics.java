/*
 * Forwards native game calls to Crashlytics. Initialise registers Crashlytics and its NDK kit
 * against the game activity. The remaining methods set custom keys, log a line or send a custom
 * Answers event.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class MortarCrashlytics
{	
	public static void Initialise()
	{
		Log.i("Crashlytics", "Initialise()");
		// MortarGameActivity.sActivity must already be set; the NDK kit lets crashes in native
		// code be reported as well.
		Fabric.with(MortarGameActivity.sActivity, new Crashlytics(), new CrashlyticsNdk());
		Log.i("Crashlytics", "--- Initialise Done ---");
	}
	
	public static void SetKeyValue_String(String key, String value)
	{
		Crashlytics.setString(key, value);
	}
	
	public static void SetKeyValue_Float(String key, float value)
	{
		Crashlytics.setFloat(key, value);
	}
	
	public static void SetKeyValue_Int(String key, int value)
	{
		Crashlytics.setInt(key, value);
	}
	
	public static void SendEvent(String event)
	{
		Answers.getInstance().logCustom(new CustomEvent(event));
	}
	
	public static void Log(String message)   
	{
		Crashlytics.log(message);
	}
}
