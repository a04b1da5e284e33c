// Stand-in for Firebase core (not served): named apps, made on first use (the engine's Firebase makes them).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp
{
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> s_apps = new HashMap<String, FirebaseApp>();

    private final String mName;

    private FirebaseApp(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    public static FirebaseApp initializeApp(Context context)
    {
        Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name)
    {
        // Unknown names are created here; real Firebase throws IllegalStateException instead.
        return s_apps.computeIfAbsent(name, FirebaseApp::new);
    }
}
