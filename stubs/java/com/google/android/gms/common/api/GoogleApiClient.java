// Stand-in for Google Play services (not served): sign-in is a service, so a local player on this device signs in silently.
// The old client: connecting to the games API signs the local player in.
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
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private final List<Scope> mScopes;
    private boolean mConnected = false;
    private boolean mConnecting = false;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<Scope> scopes)
    {
        mCallbacks.addAll(callbacks);
        mScopes = scopes;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks)
    {
        mCallbacks.add(callbacks);
    }

    public boolean isConnecting()
    {
        return mConnecting;
    }

    public void connect()
    {
        if (mConnected || mConnecting)
            return;
        mConnecting = true;
        mHandler.post(() -> {
            // With no scopes added, nobody is signed in, but the client still connects.
            if (!mScopes.isEmpty())
                GoogleSignIn.signInLocalPlayer(mScopes.toArray(new Scope[0]), true);
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks))
                callbacks.onConnected(null);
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
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<Scope> mScopes = new ArrayList<Scope>();

        public Builder(Context context)
        {
        }

        /**
         * The failure listener is dropped; connecting never fails here.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mCallbacks.add(callbacks);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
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
