// Stand-in for AdColony 2.x (an ad service, not served): V4VC ads are ready in the configured zones and play to the end.
package com.jirbo.adcolony;

public class AdColonyAd
{
    boolean mShown = false;

    public boolean shown()
    {
        return mShown;
    }

    public boolean notShown()
    {
        return !mShown;
    }

    public boolean canceled()
    {
        // Never canceled, unlike AdColony.
        return false;
    }

    public boolean skipped()
    {
        return false;
    }
}
