// Stand-in for the support-v4 library (served only as an .aar), over the framework.
package android.support.v4.app;

public class FragmentManager
{
    private final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager)
    {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction()
    {
        return new FragmentTransaction(mManager.beginTransaction());
    }
}
