// Stand-in for the support-v4 library (served only as an .aar), over the framework.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
    public FragmentManager getSupportFragmentManager()
    {
        // A new wrapper on each call, where the library returns the same manager.
        return new FragmentManager(getFragmentManager());
    }
}
