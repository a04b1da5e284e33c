/*
 * Forwards log lines and typed custom keys to Firebase Crashlytics, and event names to Firebase
 * Analytics, through their shared instances, so Initialise has nothing to set up.
 */
package com.taltatia.mortar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsMortar {
    public static void Initialise() {
    }

    public static void Log(String msg)
    {
        FirebaseCrashlytics.getInstance().log(msg);
    }
    public static void SetKeyValue_String(String key, String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void SetKeyValue_Int(String key, int value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void SetKeyValue_Float(String key, float value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Throws a RuntimeException through Foo and Bar, so a test crash report shows a stack of
     * several frames.
     */
    public static void CrashJava(){
        Foo();
    }

    private static void Foo(){
        Bar();
    }

    private static void Bar(){
        throw new RuntimeException("Test Crash");
    }

    public static void SendEvent(String eventName)
    {
        // A null name is ignored; other events are logged without parameters.
        if (eventName == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MortarGameActivity.sActivity);
        firebaseAnalytics.logEvent(eventName, null);
    }
}
