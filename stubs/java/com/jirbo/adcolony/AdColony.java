// Stand-in for AdColony 2.x (an ad service, not served): V4VC ads are ready in the configured zones and play to the end.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

public final class AdColony
{
    private static final String TAG = "AdColony";
    private static String[] s_zoneIds = new String[0];

    private AdColony()
    {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
        Log.i(TAG, "configure " + appId + " (" + clientOptions + ") zones " + String.join(",", zoneIds));
        // Only records zones; the real SDK contacts AdColony.
        s_zoneIds = zoneIds;
    }

    static boolean hasZones()
    {
        return s_zoneIds.length > 0;
    }

    public static void resume(Activity activity)
    {
        Log.i(TAG, "resume");
    }

    public static void pause()
    {
        Log.i(TAG, "pause");
    }
}
