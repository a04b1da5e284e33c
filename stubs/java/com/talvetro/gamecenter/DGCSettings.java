// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gamecenter;

/** The game's client id and secret at the game center; the stand-in signs in with the id alone. */
public final class DGCSettings
{
    final String clientId;

    public DGCSettings(String clientId, String clientSecret)
    {
        this.clientId = clientId;
    }
}
