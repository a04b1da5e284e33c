// Stand-in for Play services GCM and instance id (push; the GCM service is gone): the token is made on this device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    private final Context mContext;

    private GoogleCloudMessaging(Context context)
    {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context);
    }

    /** Blocks; a token for this app and these senders, or SERVICE_NOT_AVAILABLE with no network. */
    public String register(String... senderIds) throws IOException
    {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            throw new IOException("SERVICE_NOT_AVAILABLE");
        return UUID.nameUUIDFromBytes((mContext.getPackageName() + "/" + String.join(",", senderIds)).getBytes()).toString();
    }
}
