package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The older holder of the game's activity and its UI-thread handler, set by MortarGameActivity.
 */
public class Advertising
{
    public static Activity activity = null;
    public static Handler handler = null;

    /**
     * Null until the game's activity has run onCreate.
     */
    public static Context getContext()
    {
        return activity;
    }
}
