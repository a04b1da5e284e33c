// Stand-in for the MediaBrix SDK (an ad service, not served; no MediaBrix server is contacted): zones load, and a shown ad is watched and rewarded.
package com.mediabrix.android.api;

public interface IAdEventsListener
{
    void onStarted(String status);

    void onAdReady(String zoneId);

    void onAdUnavailable(String zoneId);

    void onAdShown(String zoneId);

    void onAdClosed(String zoneId);

    void onAdRewardConfirmation(String zoneId);
}
