// Stand-in for androidx.core (served only as an .aar): window helpers over the framework's window.
package androidx.core.view;

import android.view.View;
import android.view.Window;

public final class WindowCompat
{
    private WindowCompat()
    {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows)
    {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    /**
     * The view may be null; the window's own insets controller does the work.
     */
    public static WindowInsetsControllerCompat getInsetsController(Window window, View view)
    {
        return new WindowInsetsControllerCompat(window.getInsetsController());
    }
}
