// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.tracking.session;

/** Whether the delayed session end is pending. */
public class SessionState
{
    private volatile boolean mTimerInProgress = false;

    public boolean isTimerInProgress()
    {
        return mTimerInProgress;
    }

    public void setTimerInProgress(boolean timerInProgress)
    {
        mTimerInProgress = timerInProgress;
    }
}
