// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
// The old client: connecting signs the local player in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks mCallbacks;
    private final List<Scope> mScopes;
    private boolean mConnected = false;

    private GoogleApiClient(ConnectionCallbacks callbacks, List<Scope> scopes)
    {
        mCallbacks = callbacks;
        mScopes = scopes;
    }

    public void connect()
    {
        mHandler.post(() -> {
            if (mConnected)
                return;
            GoogleSignIn.signInLocalPlayer(mScopes.toArray(new Scope[0]), true);
            mConnected = true;
            mCallbacks.onConnected(null);
        });
    }

    public void disconnect()
    {
        mConnected = false;
    }

    public void reconnect()
    {
        disconnect();
        connect();
    }

    public boolean isConnected()
    {
        return mConnected;
    }

    public static final class Builder
    {
        private final ConnectionCallbacks mCallbacks;
        private final List<Scope> mScopes = new ArrayList<Scope>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mCallbacks = callbacks;
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addScope(Scope scope)
        {
            mScopes.add(scope);
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(mCallbacks, mScopes);
        }
    }
}
