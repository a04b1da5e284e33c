// Stand-in for the legacy ironSource SDK (an ad service, not served): rewarded videos are available once initialised, interstitials load on request, and shown ads play to the end.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
    private final String mMessage;

    public IronSourceError(String message)
    {
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return mMessage;
    }
}
