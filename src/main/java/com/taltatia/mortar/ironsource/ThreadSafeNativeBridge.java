/*
 * Implements INativeBridge by wrapping each rewarded and interstitial event in a Runnable and
 * passing it to NativeThreadRunner.runOnNativeThread, instead of calling the static
 * MortarNativeBridge methods on the caller's thread. Arguments are captured as final values, so
 * the lambda carries them to wherever the runner executes it.
 */
package com.taltatia.mortar.ironsource;

public class ThreadSafeNativeBridge implements INativeBridge {
    /**
     * Every event goes through this one method, so changing how work reaches the native side means
     * changing only this method.
     */
    private static void runOnNativeThread(Runnable task) {
        NativeThreadRunner.runOnNativeThread(task);
    }

    @Override
    public void RewardedAdLoaded(final boolean success) {
        runOnNativeThread(() -> MortarNativeBridge.RewardedAdLoaded(success));
    }

    @Override
    public void RewardEarned() {
        runOnNativeThread(MortarNativeBridge::RewardEarned);
    }

    @Override
    public void RewardedAdClicked() {
        runOnNativeThread(MortarNativeBridge::RewardedAdClicked);
    }

    @Override
    public void RewardedAdClosed() {
        runOnNativeThread(MortarNativeBridge::RewardedAdClosed);
    }

    @Override
    public void InterstitialAdLoaded(final boolean success) {
        runOnNativeThread(() -> MortarNativeBridge.InterstitialAdLoaded(success));
    }

    @Override
    public void InterstitialAdClicked() {
        runOnNativeThread(MortarNativeBridge::InterstitialAdClicked);
    }

    @Override
    public void InterstitialAdClosed(final boolean wasShown) {
        runOnNativeThread(()-> MortarNativeBridge.InterstitialAdClosed(wasShown));
    }
}
