/*
 * Static methods implemented in native code that mirror INativeBridge's callbacks; this class does
 * not implement that interface itself.
 */
package com.taltatia.mortar.ironsource;

public class MortarNativeBridge {
    public static native void InterstitialAdLoaded(boolean successful);

    public static native void InterstitialAdClosed(boolean successful);

    public static native void InterstitialAdClicked();

    public static native void RewardedAdLoaded(boolean successful);

    public static native void RewardedAdClosed();

    public static native void RewardedAdClicked();

    public static native void RewardEarned();
}
