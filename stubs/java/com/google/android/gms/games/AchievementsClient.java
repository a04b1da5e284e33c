// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
// An achievement first unlocked is a standard one; one first given steps is incremental, of INCREMENTAL_TOTAL_STEPS
// steps, and unlocks when they are all done.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AchievementsClient
{
    /**
     * Every incremental achievement has this many steps, unlike the real service, where each sets
     * its own.
     */
    public static final int INCREMENTAL_TOTAL_STEPS = 100;
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private static final Map<String, Map<String, Achievement>> s_byPlayer = new HashMap<String, Map<String, Achievement>>();

    private final Map<String, Achievement> mAchievements;

    AchievementsClient(GoogleSignInAccount account)
    {
        synchronized (s_byPlayer)
        {
            mAchievements = s_byPlayer.computeIfAbsent(account.getId(), id -> new TreeMap<String, Achievement>());
        }
    }

    public void unlock(String id)
    {
        synchronized (mAchievements)
        {
            Achievement old = mAchievements.get(id);
            if (old == null || old.getType() == Achievement.TYPE_STANDARD)
                mAchievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0, 0, Achievement.STATE_UNLOCKED));
            else
                setSteps(id, old.getTotalSteps());
        }
    }

    public void increment(String id, int steps)
    {
        synchronized (mAchievements)
        {
            Achievement old = mAchievements.get(id);
            setSteps(id, (old == null ? 0 : old.getCurrentSteps()) + steps);
        }
    }

    /**
     * Steps never go down.
     */
    public void setSteps(String id, int steps)
    {
        synchronized (mAchievements)
        {
            Achievement old = mAchievements.get(id);
            // For example, 60 steps, then an increment of 50, gives 100, which unlocks it.
            int current = Math.min(INCREMENTAL_TOTAL_STEPS, Math.max(steps, old == null ? 0 : old.getCurrentSteps()));
            int state = current == INCREMENTAL_TOTAL_STEPS ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            mAchievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, current, INCREMENTAL_TOTAL_STEPS, state));
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        List<Achievement> all;
        synchronized (mAchievements)
        {
            all = new ArrayList<Achievement>(mAchievements.values());
        }
        return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(all)));
    }

    public Task<Intent> getAchievementsIntent()
    {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
