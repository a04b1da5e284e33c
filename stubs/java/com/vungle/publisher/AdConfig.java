// Stand-in for the Vungle publisher SDK 3.x (an ad service, not served): an ad is playable once initialised, and a played ad is watched to the end.
package com.vungle.publisher;

public class AdConfig
{
    boolean mIncentivized = false;
    boolean mBackButtonImmediatelyEnabled = true;

    public void setIncentivized(boolean incentivized)
    {
        mIncentivized = incentivized;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled)
    {
        mBackButtonImmediatelyEnabled = enabled;
    }
}
