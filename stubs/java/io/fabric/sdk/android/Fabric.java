// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric
{
    private Fabric()
    {
    }

    public static void with(Context context, Kit... kits)
    {
        for (Kit kit : kits)
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
    }
}
