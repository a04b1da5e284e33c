// Stand-in for Play services GCM and instance id (push; the GCM service is gone): the token is made on this device.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final Context mContext;

    private InstanceID(Context context)
    {
        mContext = context;
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException
    {
        return UUID.nameUUIDFromBytes((mContext.getPackageName() + "/" + authorizedEntity + "/" + scope).getBytes()).toString();
    }
}
