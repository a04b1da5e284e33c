/*
 * Bridges Google Play Games achievements to native code. Initialise creates a single shared
 * instance. Every operation looks up an AchievementsClient for the currently signed-in account and
 * silently does nothing when there is none. Unlock, Increment and SetSteps are fire-and-forget.
 * Load returns a numeric id at once and later calls the native OnLoadCompleted with that id and a
 * LoadResult, holding NativeGameLib's sync object. Native code matches the reply to its request by
 * that id.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayAchievementsManager
{
    /**
     * A plain data holder handed to native code. isSuccessful defaults to false, and the list
     * starts empty, never null.
     */
    public static class LoadResult
    {
        public static class Achievement
        {
            String id;
            int currentSteps;
            int totalSteps;
        }

        boolean isSuccessful;
        List<Achievement> achievements;

        public LoadResult()
        {
            achievements = new ArrayList<Achievement>();
        }
    }

    private static GooglePlayAchievementsManager m_instance;

    public static GooglePlayAchievementsManager GetInstance() { return m_instance; }

    /**
     * Double-checked creation; GetInstance returns null until this has been called once.
     */
    public static void Initialise()
    {
        if (m_instance == null)
        {
            synchronized (GooglePlayAchievementsManager.class)
            {
                if (m_instance == null)
                    m_instance = new GooglePlayAchievementsManager();
            }
        }
    }

    /**
     * The account is fetched again on each call, so a sign-out between calls makes later
     * operations no-ops or failed loads.
     */
    private static AchievementsClient GetClient(Activity activity)
    {
        GoogleSignInAccount account = GooglePlaySignIn.GetInstance().GetAccount(activity);

        if (account == null)
            return null;

        return Games.getAchievementsClient(activity, account);
    }

    private AtomicInteger m_uniqueId;

    private GooglePlayAchievementsManager()
    {
        m_uniqueId = new AtomicInteger(0);
    }

    /**
     * Implemented in native code; every Java call to it is wrapped in a synchronized block on
     * NativeGameLib.GetSyncObj().
     */
    private static native void OnLoadCompleted(int uniqueId, LoadResult result);

    public void Increment(Activity activity, String id, int step)
    {
        AchievementsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        client.increment(id, step);
    }

    public int Load(Activity activity, boolean forceReload)
    {
        // getAndAdd returns the value before the increment, so the first Load on the instance gets
        // id 0, the next gets 1, and so on.
        final int uniqueId = m_uniqueId.getAndAdd(1);

        AchievementsClient client = GetClient(activity);

        if (client == null)
        {
            // don't confuse the logic expecting the response with success
            Callable<Void> temp = () ->
            {
                // Without a client, a failed result is still delivered through OnLoadCompleted
                // with the same id, via a task rather than a direct call. The native side waiting
                // on that id therefore gets a reply in this case too.
                LoadResult result = new LoadResult();

                result.isSuccessful = false;

                synchronized(NativeGameLib.GetSyncObj())
                {
                    OnLoadCompleted(uniqueId, result);
                }

                return null;
            };

            Tasks.call(temp);

            return uniqueId;
        }

        Task<AnnotatedData<AchievementBuffer> > task = client.load(forceReload);

        OnCompleteListener<AnnotatedData<AchievementBuffer> > taskListener = (radar) ->
        {
            LoadResult result = new LoadResult();

            // A successful task with null data or a null buffer still reports isSuccessful true,
            // with an empty achievements list.
            if (radar.isSuccessful())
            {
                result.isSuccessful = true;

                //
                // grab the results and dump them out to the channel
                //
        	    AnnotatedData<AchievementBuffer> data = radar.getResult();
        	    if (data != null)
        	    {
                    AchievementBuffer buffer = data.get();

                    if (buffer != null)
                    {
                        for (com.google.android.gms.games.achievement.Achievement item : buffer)
                        {
                            LoadResult.Achievement achievement = new LoadResult.Achievement();

                            achievement.id = item.getAchievementId();

                            // Every achievement is normalised to steps. An incremental one at 3 of
                            // 10 gives currentSteps 3 and totalSteps 10. A standard one gives 1 of
                            // 1 when unlocked and 0 of 1 otherwise.
                            if (item.getType() == com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL)
                            {
                                achievement.currentSteps = item.getCurrentSteps();
                                achievement.totalSteps = item.getTotalSteps();
                            }
                            else
                            {
                                achievement.currentSteps = item.getState() == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED ? 1 : 0;
                                achievement.totalSteps = 1;
                            }

                            result.achievements.add(achievement);
                        }
                        // The buffer is released only after each entry's values have been copied
                        // into plain Achievement objects, which are what native code receives.
                        buffer.release();
                    }
        	    }
            }
            else
            {
                result.isSuccessful = false;
            }

            // Task listeners run on the thread chosen by the Tasks library, so the native callback
            // is serialised with other native entry points through this shared lock.
            synchronized (NativeGameLib.GetSyncObj())
            {
                OnLoadCompleted(uniqueId, result);
            }
        };

        task.addOnCompleteListener(taskListener);

        return uniqueId;
    }

    public  void SetSteps(Activity activity, String id, int step)
    {
        AchievementsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        client.setSteps(id, step);
    }

    public void ShowAchievements(Activity activity)
    {
        final int RC_ACHIEVEMENT_UI = 9003;

        AchievementsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        Task<Intent> task = client.getAchievementsIntent();

        // The UI is started only when the intent task succeeds; a failure produces no callback or
        // log.
        task.addOnSuccessListener((intent) -> activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }

    public void Unlock(Activity activity, String id)
    {
        AchievementsClient client = GetClient(activity);

        if (client == null)
        {
            return;
        }

        client.unlock(id);
    }
}
