// Stand-in for the Vungle publisher SDK 3.x (an ad service, not served): an ad is playable once initialised, and a played ad is watched to the end.
package com.vungle.publisher;

public interface EventListener
{
    void onAdEnd(boolean wasCallToActionClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
