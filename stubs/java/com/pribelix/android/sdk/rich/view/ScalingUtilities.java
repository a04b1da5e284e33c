// Replacement for a missing class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.rich.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;

/** Sizes for the rich-card views: the screen's, images fitted into a box, and density-independent pixels. */
public final class ScalingUtilities
{
    public enum ScalingLogic
    {
        /** The whole image inside the box, its proportions kept. */
        FIT
    }

    private ScalingUtilities()
    {
    }

    public static Point getDisplaySize(Display display)
    {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Bitmap createScaledBitmap(Bitmap image, int boxWidth, int boxHeight, ScalingLogic logic)
    {
        float scale = Math.min((float) boxWidth / image.getWidth(), (float) boxHeight / image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static int dpToPx(int dp, Context context)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
