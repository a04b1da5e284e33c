// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tracks the session from every activity's resume and pause. */
public class OlActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    @Override
    public void onActivityResumed(Activity activity)
    {
        OlAndroidLibrary.getInstance(activity).getSessionService().registerResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        OlAndroidLibrary.getInstance(activity).getSessionService().registerPause(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
