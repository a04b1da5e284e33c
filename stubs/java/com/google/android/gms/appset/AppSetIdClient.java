// Stand-in for the Play services App Set id (not served): the id is made once on this device and kept.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppSetIdClient
{
    private final Context mContext;

    AppSetIdClient(Context context)
    {
        mContext = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo()
    {
        // Stored per app, not per developer.
        return Tasks.forResult(new AppSetIdInfo(AdvertisingIdClient.deviceId(mContext, "app_set_id")));
    }
}
