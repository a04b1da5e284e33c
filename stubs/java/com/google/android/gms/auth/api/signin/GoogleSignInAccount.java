// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Carries no email or photo, unlike the real account.
 */
public class GoogleSignInAccount
{
    private final String mId;
    private final String mDisplayName;
    private final String mServerAuthCode;
    final Set<Scope> mGrantedScopes;

    GoogleSignInAccount(String id, String displayName, String serverAuthCode, Set<Scope> grantedScopes)
    {
        mId = id;
        mDisplayName = displayName;
        mServerAuthCode = serverAuthCode;
        mGrantedScopes = grantedScopes;
    }

    public String getId()
    {
        return mId;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public String getServerAuthCode()
    {
        return mServerAuthCode;
    }
}
