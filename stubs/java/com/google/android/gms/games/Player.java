// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games;

public class Player
{
    private final String mPlayerId;

    Player(String playerId)
    {
        mPlayerId = playerId;
    }

    public String getPlayerId()
    {
        return mPlayerId;
    }
}
