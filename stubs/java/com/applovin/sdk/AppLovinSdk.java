// Stand-in for the AppLovin SDK (an ad service, not served): ads load, play to the end and close.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk
{
    public static void initializeSdk(Context context)
    {
        // Only logs; the real call starts the SDK.
        Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
    }
}
