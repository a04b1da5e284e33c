// Stand-in for gcm.jar: turns the GCM intents its receiver passes on into the service's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
    protected GCMBaseIntentService()
    {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context)
    {
        throw new IllegalStateException("sender ids not given");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId)
    {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()))
        {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            GCMRegistrar.setRegistrationId(this, registrationId);
            onRegistered(this, registrationId);
        }
        else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction()))
        {
            onMessage(this, intent);
        }
    }
}
