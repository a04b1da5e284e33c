// Stand-in for androidx.core (served only as an .aar): over the framework's WindowInsetsController.
package androidx.core.view;

import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat
{
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController mController;

    WindowInsetsControllerCompat(WindowInsetsController controller)
    {
        mController = controller;
    }

    public void setSystemBarsBehavior(int behavior)
    {
        mController.setSystemBarsBehavior(behavior);
    }

    public void hide(int types)
    {
        mController.hide(types);
    }
}
