// Stand-in for Firebase Remote Config, pre-20 API (not served): defaults and a fetched set, which a fetch reads from the file shipped with it and activateFetched makes active.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings
{
    private final boolean mDeveloperMode;

    private FirebaseRemoteConfigSettings(boolean developerMode)
    {
        mDeveloperMode = developerMode;
    }

    public boolean isDeveloperModeEnabled()
    {
        return mDeveloperMode;
    }

    public static class Builder
    {
        private boolean mDeveloperMode = false;

        public Builder setDeveloperModeEnabled(boolean enabled)
        {
            mDeveloperMode = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build()
        {
            return new FirebaseRemoteConfigSettings(mDeveloperMode);
        }
    }
}
