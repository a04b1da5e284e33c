package com.taltatia.bricknet;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGameLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the engine's web view sessions, shown over the game in its view container, and tells them the
 * screen size.
 */
public class AndroidWebViewService
{
    /**
     * Every read and write of the map holds the map's own lock; a session's Destroy runs after the
     * lock is released.
     */
    private static final Map<String, AndroidWebViewSession> s_sessions = new HashMap<String, AndroidWebViewSession>();

    public static int GetScreenWidth()
    {
        return MortarGameActivity.sActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetScreenHeight()
    {
        return MortarGameActivity.sActivity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A session of the same name is destroyed first.
     */
    public static AndroidWebViewSession CreateSession(String name, int priority, long sessionPtr)
    {
        // Reusing a name replaces the old session: it is taken out of the map and destroyed before
        // the new one is built.
        DestroySession(name);
        MortarGameActivity activity = MortarGameActivity.sActivity;
        AndroidWebViewSession session = new AndroidWebViewSession(activity, activity.mViewContainer, name, priority, sessionPtr);
        // The session gets the same lock object that guards every native call made off the render
        // thread.
        session.Initialise(NativeGameLib.GetSyncObj());
        synchronized (s_sessions)
        {
            s_sessions.put(name, session);
        }
        return session;
    }

    public static void DestroySession(String name)
    {
        AndroidWebViewSession session;
        synchronized (s_sessions)
        {
            session = s_sessions.remove(name);
        }
        // Destroying a name that has no session does nothing.
        if (session != null)
        {
            session.Destroy();
        }
    }
}
