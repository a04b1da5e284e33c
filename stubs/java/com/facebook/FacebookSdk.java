// Stand-in for the Facebook SDK (analytics and sign-in, not served): logs how it is set up.
package com.facebook;

import android.util.Log;

public final class FacebookSdk
{
    private FacebookSdk()
    {
    }

    public static String getSdkVersion()
    {
        return "stand-in";
    }

    public static void sdkInitialize(android.content.Context context)
    {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }

    public static void setDataProcessingOptions(String[] options)
    {
        Log.i("FacebookSdk", "data processing options " + java.util.Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state)
    {
        Log.i("FacebookSdk", "data processing options " + java.util.Arrays.toString(options) + " " + country + " " + state);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled)
    {
        Log.i("FacebookSdk", "setAutoLogAppEventsEnabled " + enabled);
    }
}
