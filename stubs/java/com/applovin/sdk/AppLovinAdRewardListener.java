// Stand-in for the AppLovin SDK (an ad service, not served): ads load, play to the end and close.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener
{
    void userRewardVerified(AppLovinAd ad, Map response);

    void userOverQuota(AppLovinAd ad, Map response);

    void userRewardRejected(AppLovinAd ad, Map response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
