// Stand-in for androidx.core (served only as an .aar): the inset types, over the framework's.
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat
{
    public static final class Type
    {
        public static int systemBars()
        {
            return WindowInsets.Type.systemBars();
        }
    }
}
