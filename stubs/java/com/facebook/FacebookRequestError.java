// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

public class FacebookRequestError
{
    private final String mMessage;

    FacebookRequestError(String message)
    {
        mMessage = message;
    }

    public String getErrorMessage()
    {
        return mMessage;
    }

    @Override
    public String toString()
    {
        return "FacebookRequestError: " + mMessage;
    }
}
