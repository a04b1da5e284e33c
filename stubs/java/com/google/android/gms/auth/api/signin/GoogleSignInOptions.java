// Stand-in for Google Sign-In (a sign-in service, not served): a local player on this device signs in silently; the interactive sign-in is answered by whoever handles its intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(Arrays.asList(new Scope("games_lite")), null);

    final List<Scope> mScopes;
    final String mServerClientId;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId)
    {
        mScopes = scopes;
        mServerClientId = serverClientId;
    }

    public Scope[] getScopeArray()
    {
        return mScopes.toArray(new Scope[0]);
    }

    public static final class Builder
    {
        private final List<Scope> mScopes;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options)
        {
            mScopes = new ArrayList<Scope>(options.mScopes);
            mServerClientId = options.mServerClientId;
        }

        public Builder requestScopes(Scope scope, Scope... more)
        {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(more));
            return this;
        }

        /**
         * Only whether an id is set matters here; its value is never checked.
         */
        public Builder requestServerAuthCode(String serverClientId)
        {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(mScopes, mServerClientId);
        }
    }
}
