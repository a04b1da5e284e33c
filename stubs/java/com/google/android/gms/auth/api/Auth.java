// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Auth
{
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth()
    {
    }

    public static final class SignInApi
    {
        /**
         * An answered sign-in screen signs the local player in; no answer means it was cancelled.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data)
        {
            if (data == null)
                return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED, "sign-in cancelled"));
            String scopes = data.getStringExtra("scopes");
            // Parses the List.toString text from getSignInIntent, so "[a, b]" gives scopes a and
            // b.
            String[] names = scopes == null ? new String[0] : scopes.replaceAll("[\\[\\] ]", "").split(",");
            Scope[] granted = new Scope[names.length];
            for (int i = 0; i < names.length; i++)
                granted[i] = new Scope(names[i]);
            return new GoogleSignInResult(GoogleSignIn.signInLocalPlayer(granted, data.getStringExtra("server_client_id") != null),
                    new Status(Status.SUCCESS, null));
        }
    }
}
