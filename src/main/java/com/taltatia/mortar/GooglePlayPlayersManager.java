/*
 * Fetches the signed-in Google Play Games player's id for native code. Initialise creates the
 * single instance. LoadCurrentPlayer returns a numeric request id at once and later calls the
 * native OnLoadedCurrentPlayer with that id and a result, holding NativeGameLib's sync object.
 * When no account is signed in, a failed result is still reported for the id.
 */
package com.taltatia.mortar;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayPlayersManager
{
    public static class LoadCurrentPlayerResult
    {
        public boolean isSuccessful;
        public String id;

        /**
         * Defaults mean a failed lookup reaches native code as not successful with an empty id.
         */
        public LoadCurrentPlayerResult()
        {
            isSuccessful = false;
            id = "";
        }
    }

    private static GooglePlayPlayersManager m_instance;

    public static GooglePlayPlayersManager GetInstance() { return m_instance; }

    public static void Initialise()
    {
        if (m_instance == null)
        {
            synchronized (GooglePlayPlayersManager.class)
            {
                if (m_instance == null)
                    m_instance = new GooglePlayPlayersManager();
            }
        }
    }

    private static PlayersClient GetClient(Activity activity)
    {
        GoogleSignInAccount account = GooglePlaySignIn.GetInstance().GetAccount(activity);

        if (account == null)
            return null;

        return Games.getPlayersClient(activity, account);
    }

    private AtomicInteger m_uniqueId;

    private GooglePlayPlayersManager()
    {
        m_uniqueId = new AtomicInteger(0);
    }

    private static native void OnLoadedCurrentPlayer(int uniqueId, LoadCurrentPlayerResult result);

    public int LoadCurrentPlayer(Activity activity)
    {
        // getAndAdd yields 0 for the first request, then 1, 2 and so on; the same id is returned
        // and passed to the callback.
        final int uniqueId = m_uniqueId.getAndAdd(1);

        PlayersClient client = GetClient(activity);

        if (client == null)
        {
            // don't confuse the logic expecting the response with success
            Callable<Void> temp = () ->
            {
                LoadCurrentPlayerResult result = new LoadCurrentPlayerResult();

                result.isSuccessful = false;

                synchronized(NativeGameLib.GetSyncObj())
                {
                    OnLoadedCurrentPlayer(uniqueId, result);
                }

                return null;
            };

            // The failure reply goes through a task rather than a direct call, matching the
            // callback path used when a client exists.
            Tasks.call(temp);

            return uniqueId;
        }

        Task<Player> task = client.getCurrentPlayer();

        OnCompleteListener<Player> taskListener = (radar) ->
        {
            LoadCurrentPlayerResult result = new LoadCurrentPlayerResult();

            if (radar.isSuccessful())
            {
                Player player = radar.getResult();

                // A successful task with a null player still reports failure, keeping isSuccessful
                // true only when an id is actually present.
                if (player != null)
                {
                    result.isSuccessful = true;
                    result.id = player.getPlayerId();
                }
            }

            // The native callback holds NativeGameLib's shared lock, as the other Play Games
            // managers do for their callbacks.
            synchronized(NativeGameLib.GetSyncObj())
            {
                OnLoadedCurrentPlayer(uniqueId, result);
            }
        };

        task.addOnCompleteListener(taskListener);

        return uniqueId;
    }
}
