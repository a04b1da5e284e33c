// Stand-in for the support-v4 library (served only as an .aar), over the framework.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }
}
