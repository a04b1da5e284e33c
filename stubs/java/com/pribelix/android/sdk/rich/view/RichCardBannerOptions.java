// Replacement for a missing class of the pribelix messaging SDK shipped in the tree, written from its callers:
// the rich-card banner's look and where a tap on it leads, which an app may change before showing it.
package com.pribelix.android.sdk.rich.view;

public final class RichCardBannerOptions
{
    public static int bannerHeight = 80;
    public static int bannerImageWidth = 60;
    public static int bannerImageHeight = 60;
    public static boolean autoScaleImage = true;
    public static int bannerTextFontSize = 16;
    public static int bannerAnimationTimeSeconds = 5;
    public static String noContentText = "No messages";
    /** A tap opens the message itself, else the grid of all messages. */
    public static boolean forwardToDetail = true;
    public static Class<?> richDetailActivity = RichCardDetailActivity.class;
    public static Class<?> richGridActivity = RichCardGridActivity.class;

    private RichCardBannerOptions()
    {
    }
}
