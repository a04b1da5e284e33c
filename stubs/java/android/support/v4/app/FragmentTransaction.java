// Stand-in for the support-v4 library (served only as an .aar), over the framework.
package android.support.v4.app;

public class FragmentTransaction
{
    public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction)
    {
        mTransaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment)
    {
        mTransaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction setTransition(int transition)
    {
        mTransaction.setTransition(transition);
        return this;
    }

    public int commit()
    {
        return mTransaction.commit();
    }
}
