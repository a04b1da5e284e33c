// Replacement for a missing interface of the pribelix messaging SDK shipped in the tree, written from its callers:
// an app's hooks around the banner's first showing.
package com.pribelix.android.sdk.rich.view;

public interface RichCardBannerHandler
{
    void willDisplayBanner();

    void bannerDidDisplay();
}
