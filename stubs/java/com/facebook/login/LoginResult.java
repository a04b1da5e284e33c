// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken)
    {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken()
    {
        return mAccessToken;
    }
}
