// Stand-in for the Play services App Set id (not served): the id is made once on this device and kept.
package com.google.android.gms.appset;

public class AppSetIdInfo
{
    private final String mId;

    AppSetIdInfo(String id)
    {
        mId = id;
    }

    public String getId()
    {
        return mId;
    }
}
