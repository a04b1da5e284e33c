// Stand-in for the support-v4 library (served only as an .aar), over the framework.
package android.support.v4.app;

/**
 * Built on the framework Fragment, unlike the support library's standalone class.
 */
public class Fragment extends android.app.Fragment
{
}
