// Stand-in for Firebase Authentication (a sign-in service, not served): an e-mail sign-in link signs in a local account for that address.
package com.google.firebase.auth;

public class AuthResult
{
    private final AdditionalUserInfo mInfo;

    AuthResult(AdditionalUserInfo info)
    {
        mInfo = info;
    }

    public AdditionalUserInfo getAdditionalUserInfo()
    {
        return mInfo;
    }
}
