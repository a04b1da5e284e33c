// Stand-in for the Helpshift support SDK (a service, not served): logs the pushes and tokens it is given.
package com.helpshift;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Core
{
    private static final String TAG = "Helpshift";

    private Core()
    {
    }

    public static void registerDeviceToken(Context context, String token)
    {
        Log.i(TAG, "registerDeviceToken " + token);
    }

    public static void handlePush(Context context, Map<String, String> data)
    {
        Log.i(TAG, "handlePush " + data);
    }
}
