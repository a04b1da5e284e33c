// Stand-in for the Google Play Licensing Library (LVL): only what the game calls.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
