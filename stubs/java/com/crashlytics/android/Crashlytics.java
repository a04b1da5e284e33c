// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) { Log.i(TAG, "key " + key + "=" + value); }

    public static void setFloat(String key, float value) { Log.i(TAG, "key " + key + "=" + value); }

    public static void setInt(String key, int value) { Log.i(TAG, "key " + key + "=" + value); }

    public static void log(String message) { Log.i(TAG, "log " + message); }
}
