/*
 * Adapts RewardedAd events to INativeBridge calls, with one bridge method for each event.
 */
package com.taltatia.mortar.ironsource;

public class RewardedAdListener implements RewardedAd.Listener {
    private final INativeBridge mNativeBridge;

    public RewardedAdListener(INativeBridge nativeBridge) {
        mNativeBridge = nativeBridge;
    }

    @Override
    public void OnAdLoaded(boolean success) {
        mNativeBridge.RewardedAdLoaded(success);
    }
    @Override
    public void OnRewardEarned() {
        mNativeBridge.RewardEarned();
    }
    @Override
    public void OnAdClicked() {
        mNativeBridge.RewardedAdClicked();
    }
    @Override
    public void OnAdClosed(boolean wasRewarded) {
        mNativeBridge.RewardedAdClosed();
    }
}
