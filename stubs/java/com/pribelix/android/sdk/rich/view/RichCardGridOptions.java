// Replacement for a missing class of the pribelix messaging SDK shipped in the tree, written from its callers:
// the rich-card grid's look, which an app may change before showing it.
package com.pribelix.android.sdk.rich.view;

public final class RichCardGridOptions
{
    public static String gridBackgroundColour = "#EEEEEE";
    public static int gridColumns = 2;
    /** Sizes from the screen; when false the paddings, spacings and card sizes below apply. */
    public static boolean autoLayoutGrid = true;
    public static int gridPaddingLeft = 10;
    public static int gridPaddingTop = 10;
    public static int gridPaddingRight = 10;
    public static int gridPaddingBottom = 10;
    public static int cardVerticalSpacing = 10;
    public static int cardHorizontalSpacing = 10;
    public static int cardWidth = 300;
    public static int cardHeight = 300;
    public static int cardImageWidth = 200;
    public static int cardImageHeight = 150;
    public static int cardTextFontSize = 16;
    public static String noContentText = "No messages";

    private RichCardGridOptions()
    {
    }
}
