// Stand-in for Google's User Messaging Platform (consent, not served): the consent form is required until it has been shown once, and the player closes it without choosing; privacy options are required in the EEA.
package com.google.android.ump;

public class FormError
{
    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message)
    {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
