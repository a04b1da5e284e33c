// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class AccessToken
{
    static final long LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    private static AccessToken s_current = null;
    static final List<AccessTokenTracker> s_trackers = new ArrayList<AccessTokenTracker>();

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    AccessToken(String token, String userId, Date expires)
    {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    static AccessToken newForLocalUser()
    {
        return new AccessToken("fb-" + UUID.randomUUID(), UUID.nameUUIDFromBytes("facebook user".getBytes()).toString(),
                new Date(System.currentTimeMillis() + LIFETIME_MILLIS));
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return s_current;
    }

    static void setCurrentAccessToken(AccessToken token)
    {
        AccessToken old;
        List<AccessTokenTracker> trackers;
        synchronized (AccessToken.class)
        {
            old = s_current;
            s_current = token;
            trackers = new ArrayList<AccessTokenTracker>(s_trackers);
        }
        for (AccessTokenTracker tracker : trackers)
            tracker.onCurrentAccessTokenChanged(old, token);
    }

    /** A fresh token for the same user. */
    public static void refreshCurrentAccessTokenAsync()
    {
        AccessToken current = getCurrentAccessToken();
        if (current != null)
            setCurrentAccessToken(new AccessToken("fb-" + UUID.randomUUID(), current.mUserId, new Date(System.currentTimeMillis() + LIFETIME_MILLIS)));
    }

    public String getToken() { return mToken; }

    public String getUserId() { return mUserId; }

    public Date getExpires() { return mExpires; }
}
