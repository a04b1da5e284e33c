// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement>
{
    private List<Achievement> mAchievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return mAchievements.iterator();
    }

    /** Lets go of the data; the buffer is empty afterwards. */
    public void release()
    {
        mAchievements = java.util.Collections.emptyList();
    }
}
