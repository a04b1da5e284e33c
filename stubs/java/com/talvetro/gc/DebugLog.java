// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc;

import android.util.Log;

public final class DebugLog
{
    private DebugLog()
    {
    }

    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    /** The newer name of d. */
    public static void debug(String tag, String message)
    {
        d(tag, message);
    }
}
