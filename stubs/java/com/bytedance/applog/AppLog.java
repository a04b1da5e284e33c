// Stand-in for BytePlus AppLog (analytics, not served): logs the events and profile it is given.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog
{
    private static final String TAG = "AppLog";

    private AppLog()
    {
    }

    public static void init(Context context, InitConfig config)
    {
        Log.i(TAG, "init " + config.mAppId + " on " + config.mChannel + (config.mAutoStart ? ", started" : ""));
    }

    public static void setEncryptAndCompress(boolean enabled) {}

    public static void setUserUniqueID(String id)
    {
        Log.i(TAG, "user " + id);
    }

    public static void onEventV3(String event, JSONObject parameters)
    {
        Log.i(TAG, "event " + event + " " + parameters);
    }

    public static void profileSet(JSONObject profile)
    {
        Log.i(TAG, "profile " + profile);
    }
}
