// Stand-in for Firebase Cloud Messaging (push, not served): the service the SDK hands messages and new
// tokens to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    public void onNewToken(String token)
    {
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }
}
