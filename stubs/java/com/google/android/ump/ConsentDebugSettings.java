// Stand-in for Google's User Messaging Platform (consent, not served): the consent form is required until it has been shown once, and the player closes it without choosing; privacy options are required in the EEA.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings
{
    public static final class DebugGeography
    {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    final int mGeography;
    final List<String> mTestDeviceHashedIds;

    private ConsentDebugSettings(int geography, List<String> testDeviceHashedIds)
    {
        mGeography = geography;
        mTestDeviceHashedIds = testDeviceHashedIds;
    }

    public static final class Builder
    {
        private int mGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> mTestDeviceHashedIds = new ArrayList<String>();

        public Builder(Context context)
        {
        }

        public Builder addTestDeviceHashedId(String hashedId)
        {
            mTestDeviceHashedIds.add(hashedId);
            return this;
        }

        public Builder setDebugGeography(int geography)
        {
            mGeography = geography;
            return this;
        }

        public ConsentDebugSettings build()
        {
            return new ConsentDebugSettings(mGeography, mTestDeviceHashedIds);
        }
    }
}
