// Stand-in for Google Mobile Ads, legacy API (an ad service, not served): ads load, show and close at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds
{
    private static RewardedVideoAd s_rewardedVideoAd = null;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        if (s_rewardedVideoAd == null)
            s_rewardedVideoAd = new RewardedVideoAd();
        return s_rewardedVideoAd;
    }
}
