// Stand-in for the Crouton popup library (served only as an .aar): the view is laid over the top of the
// activity's content for three seconds.
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Crouton
{
    static final long SHOWN_MILLIS = 3000;

    private final Activity mActivity;
    private final View mView;

    private Crouton(Activity activity, View view)
    {
        mActivity = activity;
        mView = view;
    }

    public static Crouton make(Activity activity, View view)
    {
        return new Crouton(activity, view);
    }

    public void show()
    {
        if (mView.getParent() != null)
            ((ViewGroup) mView.getParent()).removeView(mView);
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (mView.getParent() == content)
                    content.removeView(mView);
            }
        }, SHOWN_MILLIS);
    }
}
