// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// one leaderboard row (the engine reads these fields by name).
package com.talvetro.gamecenter;

public class Score
{
    public String nickname;
    public long score;
}
