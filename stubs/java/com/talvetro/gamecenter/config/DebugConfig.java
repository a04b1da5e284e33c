// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gamecenter.config;

public final class DebugConfig
{
    /** Stack traces of the SDK's handled failures go to the log. */
    public static boolean enabled = false;

    private DebugConfig()
    {
    }
}
