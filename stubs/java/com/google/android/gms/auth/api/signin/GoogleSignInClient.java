// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options)
    {
        mActivity = activity;
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn()
    {
        // Always succeeds at once, unlike the real one, which can fail.
        return Tasks.forResult(GoogleSignIn.signInLocalPlayer(mOptions.getScopeArray(), mOptions.mServerClientId != null));
    }

    /**
     * The sign-in screen's intent; its answer goes to Auth.GoogleSignInApi.getSignInResultFromIntent.
     */
    public Intent getSignInIntent()
    {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("server_client_id", mOptions.mServerClientId);
        intent.putExtra("scopes", mOptions.mScopes.toString());
        return intent;
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.signOutLocalPlayer();
        return Tasks.forResult(null);
    }
}
