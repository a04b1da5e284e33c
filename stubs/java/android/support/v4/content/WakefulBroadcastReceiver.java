// Stand-in for the support-v4 library (served only as an .aar), over the framework.
// The wake lock is the framework's business here; the service is started as given.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver
{
    public static ComponentName startWakefulService(Context context, Intent intent)
    {
        return context.startService(intent);
    }

    public static boolean completeWakefulIntent(Intent intent)
    {
        // True for any non-null intent; the library gives false when the wake-lock extra is
        // missing.
        return intent != null;
    }
}
