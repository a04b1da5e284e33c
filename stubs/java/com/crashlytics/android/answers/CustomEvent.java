// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package com.crashlytics.android.answers;

public class CustomEvent
{
    final String mName;

    public CustomEvent(String name)
    {
        mName = name;
    }
}
