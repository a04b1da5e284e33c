// Stand-in for the Skydeo SDK (ad audience data, not served): logs what it is initialised with.
package com.skydeo.skydeosdk;

import android.content.Context;
import android.util.Log;

public final class Skydeo
{
    private Skydeo()
    {
    }

    public static void Initialize(Context context, String appName, String secretKey)
    {
        Log.i("Skydeo", "Initialize " + context.getPackageName() + " as " + appName + " with key " + secretKey);
    }
}
