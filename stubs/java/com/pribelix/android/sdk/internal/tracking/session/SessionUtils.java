// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.tracking.session;

import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Date;

public final class SessionUtils
{
    private SessionUtils()
    {
    }

    /**
     * Counts the ending session (start to end, in seconds) and gives the average length of all of them.
     * Missing dates count as a session of no length.
     */
    public static int getAverageSessionLength(Settings settings, Date start, Date end)
    {
        int seconds = (start == null || end == null) ? 0 : (int) Math.max(0, (end.getTime() - start.getTime()) / 1000);
        settings.incrementSessionCount();
        settings.incrementTotalSessionLength(seconds);
        return settings.getTotalSessionLength() / settings.getSessionCount();
    }
}
