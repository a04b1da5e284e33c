// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
package com.unity3d.mediation;

public class LevelPlayInitRequest
{
    final String mAppKey;
    final String mUserId;

    private LevelPlayInitRequest(String appKey, String userId)
    {
        mAppKey = appKey;
        mUserId = userId;
    }

    public static class Builder
    {
        private final String mAppKey;
        private String mUserId = null;

        public Builder(String appKey)
        {
            mAppKey = appKey;
        }

        public Builder withUserId(String userId)
        {
            mUserId = userId;
            return this;
        }

        public LevelPlayInitRequest build()
        {
            return new LevelPlayInitRequest(mAppKey, mUserId);
        }
    }
}
