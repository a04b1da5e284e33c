// Stand-in for Firebase Analytics (analytics, not served): logs the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics
{
    private static final FirebaseAnalytics s_instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return s_instance;
    }

    public void logEvent(String name, Bundle parameters)
    {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        if (parameters != null)
        {
            for (String key : parameters.keySet())
                sorted.put(key, parameters.get(key));
        }
        Log.i("FirebaseAnalytics", name + " " + sorted);
    }

    public void setUserProperty(String name, String value)
    {
        Log.i("FirebaseAnalytics", "user property " + name + "=" + value);
    }
}
