package com.taltatia.bricknet;

import com.taltatia.mortar.NativeGameLib;

/**
 * Tells the game whenever the player becomes signed in to Play Games or signed out, also outside an
 * explicit login (a reconnect on start, a sign-out that clears the cache).
 */
public class GooglePlayGamesManager
{
    public static void PlayerSignedIn()
    {
        // Holding the engine lock keeps this native call from running at the same time as a task
        // that runNativeThreadTasks runs under that lock.
        synchronized (NativeGameLib.GetSyncObj())
        {
            PlayerSignedInNative();
        }
    }

    public static void PlayerSignedOut()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            PlayerSignedOutNative();
        }
    }

    private static native void PlayerSignedInNative();
    private static native void PlayerSignedOutNative();
}
