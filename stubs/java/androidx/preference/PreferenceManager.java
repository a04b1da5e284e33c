// Stand-in for androidx.preference (served only as an .aar): over the framework's default preferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager
{
    private PreferenceManager()
    {
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context)
    {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
