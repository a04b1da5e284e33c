// Stand-in for the Facebook SDK (analytics and sign-in, not served).
package com.facebook;

import android.util.Log;

public final class FacebookSdk
{
    private FacebookSdk()
    {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled)
    {
        Log.i("FacebookSdk", "setAutoLogAppEventsEnabled " + enabled);
    }
}
