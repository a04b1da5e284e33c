/*
 * Adapts IAdUnitListener to the interstitial callbacks of an INativeBridge, passing each load,
 * close and click result through unchanged; the rewarded callbacks are not used.
 */
package com.taltatia.mortar.ironsource;

public class InterstitialAdListener implements IAdUnitListener {
    private final INativeBridge mNativeBridge;

    public InterstitialAdListener(INativeBridge nativeBridge) {
        mNativeBridge = nativeBridge;
    }

    @Override
    public void OnAdLoaded(boolean successful) {
        mNativeBridge.InterstitialAdLoaded(successful);
    }

    @Override
    public void OnAdClosed(boolean successful) {
        mNativeBridge.InterstitialAdClosed(successful);
    }

    @Override
    public void OnAdClicked() {
        mNativeBridge.InterstitialAdClicked();
    }
}
