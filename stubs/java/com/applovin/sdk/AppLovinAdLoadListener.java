// Stand-in for the AppLovin SDK (an ad service, not served): ads load, play to the end and close.
package com.applovin.sdk;

public interface AppLovinAdLoadListener
{
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
