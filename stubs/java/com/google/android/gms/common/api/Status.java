// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
package com.google.android.gms.common.api;

public final class Status
{
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int mCode;
    private final String mMessage;

    public Status(int code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public int getStatusCode()
    {
        return mCode;
    }

    public String getStatusMessage()
    {
        return mMessage;
    }
}
