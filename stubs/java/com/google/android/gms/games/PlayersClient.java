// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account)
    {
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer()
    {
        return Tasks.forResult(new Player(mAccount.getId()));
    }
}
