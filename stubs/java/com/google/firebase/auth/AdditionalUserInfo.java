// Stand-in for Firebase Authentication (a sign-in service, not served): an e-mail sign-in link signs in a local account for that address.
package com.google.firebase.auth;

public class AdditionalUserInfo
{
    private final boolean mNewUser;

    AdditionalUserInfo(boolean newUser)
    {
        mNewUser = newUser;
    }

    public boolean isNewUser()
    {
        return mNewUser;
    }
}
