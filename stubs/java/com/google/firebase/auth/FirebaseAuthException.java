// Stand-in for Firebase Authentication (a sign-in service, not served): an e-mail sign-in link signs in a local account for that address.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception
{
    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message)
    {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }
}
