// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games.achievement;

public class Achievement
{
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final int mType;
    private final int mCurrentSteps;
    private final int mTotalSteps;
    private final int mState;

    public Achievement(String id, int type, int currentSteps, int totalSteps, int state)
    {
        mId = id;
        mType = type;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
        mState = state;
    }

    public String getAchievementId() { return mId; }

    public int getType() { return mType; }

    public int getCurrentSteps() { return mCurrentSteps; }

    public int getTotalSteps() { return mTotalSteps; }

    public int getState() { return mState; }
}
