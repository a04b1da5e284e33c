// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers
{
    private static final Answers s_instance = new Answers();

    public static Answers getInstance()
    {
        return s_instance;
    }

    public void logCustom(CustomEvent event)
    {
        Log.i("Answers", "event " + event.mName);
    }
}
