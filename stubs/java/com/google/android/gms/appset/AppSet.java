// Stand-in for the Play services App Set id (not served): the id is made once on this device and kept.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet
{
    private AppSet()
    {
    }

    public static AppSetIdClient getClient(Context context)
    {
        return new AppSetIdClient(context);
    }
}
