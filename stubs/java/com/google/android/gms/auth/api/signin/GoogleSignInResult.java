// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
    private final Status mStatus;
    private final GoogleSignInAccount mAccount;

    public GoogleSignInResult(GoogleSignInAccount account, Status status)
    {
        mAccount = account;
        mStatus = status;
    }

    public boolean isSuccess()
    {
        // Success follows the account, not the status.
        return mAccount != null;
    }

    public Status getStatus()
    {
        return mStatus;
    }

    public GoogleSignInAccount getSignInAccount()
    {
        return mAccount;
    }
}
