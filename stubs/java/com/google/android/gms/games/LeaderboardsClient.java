// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
// Each player keeps their best score per leaderboard; the rank counts the players above it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private static final Map<String, Map<String, Long>> s_bestScores = new HashMap<String, Map<String, Long>>();

    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(GoogleSignInAccount account)
    {
        mAccount = account;
    }

    public void submitScore(String leaderboardId, long score, String scoreTag)
    {
        synchronized (s_bestScores)
        {
            s_bestScores.computeIfAbsent(leaderboardId, id -> new HashMap<String, Long>()).merge(mAccount.getId(), score, Math::max);
        }
    }

    /**
     * Null data when the player has no score there yet.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection)
    {
        synchronized (s_bestScores)
        {
            Map<String, Long> scores = s_bestScores.getOrDefault(leaderboardId, new HashMap<String, Long>());
            Long best = scores.get(mAccount.getId());
            if (best == null)
                return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
            // Ties share a rank: best scores 50, 50 and 40 rank 1, 1 and 3.
            long above = scores.values().stream().filter(s -> s > best).count();
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScore(above + 1, best, mAccount.getDisplayName())));
        }
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
