// Stand-in for the Chartboost SDK (an ad service, not served): rewarded videos cache per location and play to the end.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public boolean shouldDisplayRewardedVideo(String location)
    {
        return true;
    }

    public void didCacheRewardedVideo(String location)
    {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
    {
    }

    public void didDisplayRewardedVideo(String location)
    {
    }

    public void didClickRewardedVideo(String location)
    {
    }

    public void didCompleteRewardedVideo(String location, int reward)
    {
    }

    public void didDismissRewardedVideo(String location)
    {
    }

    public void didCloseRewardedVideo(String location)
    {
    }
}
