// Stand-in for AdColony 2.x (an ad service, not served): V4VC ads are ready in the configured zones and play to the end.
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
