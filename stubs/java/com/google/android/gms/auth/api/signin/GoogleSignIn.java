// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class GoogleSignIn
{
    /**
     * Held only in memory, so a new process starts signed out.
     */
    private static GoogleSignInAccount s_account = null;

    private GoogleSignIn()
    {
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return s_account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
    {
        return account != null && account.mGrantedScopes.containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Signs the device's local player in with the given scopes and a fresh server auth code when asked.
     */
    public static synchronized GoogleSignInAccount signInLocalPlayer(Scope[] scopes, boolean serverAuthCode)
    {
        // Every sign-in gets the same player id.
        String id = UUID.nameUUIDFromBytes("local player".getBytes()).toString();
        Set<Scope> granted = new HashSet<Scope>(Arrays.asList(scopes));
        String code = serverAuthCode ? newServerAuthCode() : null;
        s_account = new GoogleSignInAccount(id, "Local Player", code, granted);
        return s_account;
    }

    public static String newServerAuthCode()
    {
        return "auth-" + UUID.randomUUID();
    }

    public static synchronized void signOutLocalPlayer()
    {
        s_account = null;
    }
}
