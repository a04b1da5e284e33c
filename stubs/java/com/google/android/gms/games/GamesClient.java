// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

public class GamesClient
{
    GamesClient()
    {
    }

    public void setViewForPopups(View view)
    {
        // Only logs.
        Log.i("GamesClient", "popups shown over view " + view.getId());
    }
}
