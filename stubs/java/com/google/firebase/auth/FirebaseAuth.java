// Stand-in for Firebase Authentication (a sign-in service, not served): an e-mail sign-in link signs in a local account for that address.
// A sign-in link carries mode=signIn and a one-time oobCode; a code is good once.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseAuth
{
    private static final Set<String> s_usedCodes = new HashSet<String>();
    private static final Set<String> s_accounts = new HashSet<String>();

    private FirebaseAuth()
    {
    }

    public static FirebaseAuth getInstance(FirebaseApp app)
    {
        return new FirebaseAuth();
    }

    public boolean isSignInWithEmailLink(String link)
    {
        if (link == null)
            return false;
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null;
    }

    public Task<AuthResult> signInWithEmailLink(String email, String link)
    {
        synchronized (s_usedCodes)
        {
            // Any email passes here; Firebase requires the address the link was sent to.
            if (!isSignInWithEmailLink(link) || !s_usedCodes.add(Uri.parse(link).getQueryParameter("oobCode")))
                return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The sign-in link is invalid or was used already."));
            return Tasks.forResult(new AuthResult(new AdditionalUserInfo(s_accounts.add(email))));
        }
    }
}
