// Stand-in for the ironSource AdQuality SDK (ad-fraud monitoring, not served): logs how it is initialised.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig
{
    final String mUserId;
    final ISAdQualityLogLevel mLogLevel;

    private ISAdQualityConfig(String userId, ISAdQualityLogLevel logLevel)
    {
        mUserId = userId;
        mLogLevel = logLevel;
    }

    public static class Builder
    {
        private String mUserId = null;
        private ISAdQualityLogLevel mLogLevel = ISAdQualityLogLevel.NONE;

        public Builder setUserId(String userId)
        {
            mUserId = userId;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel)
        {
            mLogLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build()
        {
            return new ISAdQualityConfig(mUserId, mLogLevel);
        }
    }
}
