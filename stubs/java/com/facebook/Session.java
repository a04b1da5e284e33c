// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

/** The old session: open while the local account is logged in. */
public class Session
{
    private static final Session s_active = new Session();

    public static Session getActiveSession()
    {
        return s_active;
    }

    public boolean isOpened()
    {
        return AccessToken.getCurrentAccessToken() != null;
    }
}
