// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
    private final long mRank;
    private final long mRawScore;
    private final String mHolderName;

    public LeaderboardScore(long rank, long rawScore, String holderName)
    {
        mRank = rank;
        mRawScore = rawScore;
        mHolderName = holderName;
    }

    public long getRank() { return mRank; }

    /**
     * Raw digits; the real score is formatted.
     */
    public String getDisplayScore() { return String.valueOf(mRawScore); }

    public long getRawScore() { return mRawScore; }

    public String getScoreHolderDisplayName() { return mHolderName; }
}
