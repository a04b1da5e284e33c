package com.taltatia.mortar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The game's Application: the engine library is loaded here, before any native call, and the
 * application context and a main-thread handler are kept for the static engine entry points.
 */
public class MortarApplication extends Application
{
    static
    {
        // A static block runs when the class loads, before onCreate, so the native methods are
        // bound before any call.
        System.loadLibrary("mortar");
    }

    private static Application s_context = null;
    public static Handler handler = null;

    public static Application getContext()
    {
        return s_context;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Null until onCreate has run; KeyStore reads the context through getContext.
        s_context = this;
        handler = new Handler(Looper.getMainLooper());
    }
}
