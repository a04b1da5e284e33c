/*
 * Bridges Google Play Games leaderboards to native code through a single instance created by
 * Initialise. Each operation looks up a LeaderboardsClient for the signed-in account and does
 * nothing when no account exists. SubmitScore and ShowLeaderboards are fire-and-forget.
 * LoadCurrentPlayerLeaderboardScore returns a numeric id immediately and later reports a
 * LoadScoreResult for that id to the native OnLoadedScore, holding NativeGameLib's sync object.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayLeaderboardsManager
{
    public static class LoadScoreResult
    {
        public boolean isSuccessful;
        public String holderName;
        public String displayScore;
        public long rank;
        public long rawScore;

        /**
         * These defaults are what native code receives on any failure: not successful, empty
         * strings and zero rank and score.
         */
        public LoadScoreResult()
        {
            isSuccessful = false;
            holderName = "";
            displayScore = "";
            rank = 0;
            rawScore = 0;
        }
    }

    private static GooglePlayLeaderboardsManager m_instance;

    public static GooglePlayLeaderboardsManager GetInstance() { return m_instance; }

    public static void Initialise()
    {
        if (m_instance == null)
        {
            synchronized (GooglePlayLeaderboardsManager.class)
            {
                if (m_instance == null)
                    m_instance = new GooglePlayLeaderboardsManager();
            }
        }
    }

    private static LeaderboardsClient GetClient(Activity activity)
    {
        GoogleSignInAccount account = GooglePlaySignIn.GetInstance().GetAccount(activity);

        if (account == null)
            return null;

        return Games.getLeaderboardsClient(activity, account);
    }

    private AtomicInteger m_uniqueId;

    private GooglePlayLeaderboardsManager()
    {
        m_uniqueId = new AtomicInteger(0);
    }

    private static native void OnLoadedScore(int uniqueId, LoadScoreResult result);

    public int LoadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection)
    {
        // Ids start at 0 and go up by one per request on this instance; native code pairs each
        // OnLoadedScore call with its request by this id.
        final int uniqueId = m_uniqueId.getAndAdd(1);

        LeaderboardsClient client = GetClient(activity);

        if (client == null)
        {
            // don't confuse the logic expecting the response with success
            Callable<Void> temp = () ->
            {
                // Without a signed-in account, a default, unsuccessful result is still reported
                // for the returned id, so the native side is not left waiting.
                LoadScoreResult result = new LoadScoreResult();

                result.isSuccessful = false;

                synchronized(NativeGameLib.GetSyncObj())
                {
                    OnLoadedScore(uniqueId, result);
                }

                return null;
            };

            Tasks.call(temp);

            return uniqueId;
        }

        // timeSpan and collection are passed to the client unchanged; their allowed values are
        // defined by the Play Games leaderboard API.
        Task<AnnotatedData<LeaderboardScore> > task = client.loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection);

        OnCompleteListener<AnnotatedData<LeaderboardScore> > taskListener = (radar) ->
        {
            LoadScoreResult result = new LoadScoreResult();

            if (radar.isSuccessful())
            {
                AnnotatedData<LeaderboardScore> data = radar.getResult();
                if (data != null)
                {
                    LeaderboardScore leaderboardScore = data.get();

                    // Unlike the achievements load, success here also requires a non-null score. A
                    // completed task with no score for the player reports isSuccessful false.
                    if (leaderboardScore != null)
                    {
                        result.isSuccessful = true;
                        result.rank = leaderboardScore.getRank();
                        result.displayScore = leaderboardScore.getDisplayScore();
                        result.rawScore = leaderboardScore.getRawScore();
                        result.holderName = leaderboardScore.getScoreHolderDisplayName();
                    }
                }
            }

            // The native callback is serialised with other native entry points through
            // NativeGameLib's shared lock.
            synchronized(NativeGameLib.GetSyncObj())
            {
                OnLoadedScore(uniqueId, result);
            }
        };

        task.addOnCompleteListener(taskListener);

        return uniqueId;
    }

    public void ShowLeaderboards(Activity activity, String leaderboardId)
    {
        final int RC_LEADERBOARD_UI = 9004;

        LeaderboardsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        Task<Intent> task;

        // An empty id opens the list of all leaderboards; leaderboardId must be non-null, since
        // isEmpty is called on it directly.
        if (leaderboardId.isEmpty())
        {
            task = client.getAllLeaderboardsIntent();
        }
        else
        {
            task = client.getLeaderboardIntent(leaderboardId);
        }

        task.addOnSuccessListener((intent) -> activity.startActivityForResult(intent, RC_LEADERBOARD_UI));
    }

    public void SubmitScore(Activity activity, String leaderboardId, long score, String scoreTag)
    {
        LeaderboardsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        // scoreTag is passed through unchanged with the score; the submission's outcome is not
        // observed.
        client.submitScore(leaderboardId, score, scoreTag);
    }
}
