// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

/** Signs the local account in and out, for the login manager. */
public final class LocalLogin
{
    private LocalLogin()
    {
    }

    public static AccessToken signIn()
    {
        AccessToken token = AccessToken.newForLocalUser();
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    public static void signOut()
    {
        if (AccessToken.getCurrentAccessToken() != null)
            AccessToken.setCurrentAccessToken(null);
    }
}
