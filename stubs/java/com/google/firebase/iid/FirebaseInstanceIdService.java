// Stand-in for the old Firebase instance-id library (push, not served): the service told of token refreshes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
    public void onTokenRefresh()
    {
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }
}
