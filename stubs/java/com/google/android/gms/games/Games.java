// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games
{
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("drive.appdata");

    public interface GetServerAuthCodeResult
    {
        String getCode();
    }

    private Games()
    {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
    {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
    {
        return new PlayersClient(account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account)
    {
        return new SnapshotsClient(account);
    }

    /**
     * A fresh one-use code for the server, while the client is connected.
     */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId)
    {
        // Only the connected check is kept; the server client id is ignored and the code is
        // random.
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        final String code = GoogleSignIn.newServerAuthCode();
        return new PendingResult<GetServerAuthCodeResult>(() -> code);
    }

    public static PendingResult<Status> signOut(GoogleApiClient client)
    {
        GoogleSignIn.signOutLocalPlayer();
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }
}
