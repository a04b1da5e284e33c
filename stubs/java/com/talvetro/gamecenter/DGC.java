// Stand-in for the game center's sign-in and licence service (not rebuilt): the player is a local one, kept on the
// device; the licence server refuses.
package com.talvetro.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DeferredCallQueue;
import com.talvetro.lib.util.IdGenerator;

import org.json.JSONObject;

public final class DGC
{
    private static Player s_player = null;
    private static Activity s_activity = null;

    private DGC()
    {
    }

    public static boolean isInit()
    {
        return s_player != null;
    }

    public static Player getCurrentPlayer()
    {
        return s_player;
    }

    public static Activity getCurrentActivity()
    {
        return s_activity;
    }

    public static void setCurrentActivity(Activity activity)
    {
        s_activity = activity;
    }

    /** Signs the local player in; the delegate hears of it, then of the licence, on the main thread. */
    public static void initialize(Activity activity, DGCSettings settings, final DGCDelegate delegate) throws Exception
    {
        if (activity == null)
            throw new IllegalStateException("no activity to sign in from");
        Log.i("DGC", "signing in for client " + settings.clientId);
        s_activity = activity;
        SharedPreferences prefs = activity.getSharedPreferences("dgc", Context.MODE_PRIVATE);
        String id = prefs.getString("player_id", null);
        if (id == null)
        {
            id = IdGenerator.generate();
            prefs.edit().putString("player_id", id).apply();
        }
        s_player = (Player) Player.buildProperties().fromJson(new JSONObject().put("id", id).put("nickname", "Player " + id.substring(0, 6)));
        DGCInternal internal = DGCInternal.getInstance(activity);
        internal.post(new Runnable() {
            @Override
            public void run()
            {
                delegate.onUserLoggedIn();
                delegate.onLicenseChecked(false);
            }
        });
        internal.signedIn(IdGenerator.generate());
        DeferredCallQueue.getInstance().runAll();
    }
}
