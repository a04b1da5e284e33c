// Stand-in for Firebase Remote Config, pre-20 API (not served): defaults and a fetched set, which a fetch reads from the file shipped with it and activateFetched makes active.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue
{
    private final int mSource;

    FirebaseRemoteConfigValue(int source)
    {
        mSource = source;
    }

    public int getSource()
    {
        return mSource;
    }
}
