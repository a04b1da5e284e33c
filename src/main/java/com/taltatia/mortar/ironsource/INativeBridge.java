/*
 * Callbacks to the game for interstitial and rewarded ads: load results, closes, clicks and earned
 * rewards.
 */
package com.taltatia.mortar.ironsource;

public interface INativeBridge {
    public void InterstitialAdLoaded(boolean successful);

    public void InterstitialAdClosed(boolean successful);

    public void InterstitialAdClicked();

    public void RewardedAdLoaded(boolean successful);

    public void RewardedAdClosed();

    public void RewardedAdClicked();

    public void RewardEarned();
}
