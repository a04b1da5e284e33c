/*
 * Relays IronSource rewarded-video close and show-failure events to Provider_IronSourceBackend
 * under the NativeGameLib lock; the other callbacks do nothing.
 */
package com.taltatia.mortar;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

class IronSource_RewardedVideoListener implements RewardedVideoListener
{
	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available)
	{
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
	}

	@Override
	public void onRewardedVideoAdClosed()
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            // A close always reports true, whether or not onRewardedVideoAdRewarded fired, since
            // that callback is empty.
            Provider_IronSourceBackend.VideoAdClosed(true);
        }
    }

	@Override
	public void onRewardedVideoAdStarted()
	{
	}

	@Override
	public void onRewardedVideoAdEnded()
	{
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement)
	{
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        synchronized(NativeGameLib.GetSyncObj())
        {
            Provider_IronSourceBackend.VideoAdClosed(false);
        }
    }
}
