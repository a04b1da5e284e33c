// Stand-in for Firebase Crashlytics (crash reporting, not served): logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return s_instance;
    }

    public void log(String message)
    {
        Log.i(TAG, "log " + message);
    }

    public void setCustomKey(String key, String value)
    {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setCustomKey(String key, int value)
    {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setCustomKey(String key, float value)
    {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void recordException(Throwable throwable)
    {
        Log.w(TAG, "recordException", throwable);
    }
}
