// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.log;

import android.util.Log;

public class AndroidLogger implements CommonLogger
{
    public AndroidLogger()
    {
    }

    @Override public void debug(String tag, String message) { Log.d(tag, message); }

    @Override public void error(String tag, String message) { Log.e(tag, message); }

    @Override public void error(String tag, String message, Throwable throwable) { Log.e(tag, message, throwable); }

    @Override public void info(String tag, String message) { Log.i(tag, message); }

    @Override public void verbose(String tag, String message) { Log.v(tag, message); }

    @Override public void warning(String tag, String message) { Log.w(tag, message); }
}
