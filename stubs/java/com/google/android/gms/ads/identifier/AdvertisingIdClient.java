// Stand-in for the Play services advertising id (not served): the id is made once on this device and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    public static final class Info
    {
        private final String mId;
        private final boolean mLimitAdTracking;

        Info(String id, boolean limitAdTracking)
        {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return mLimitAdTracking;
        }
    }

    /**
     * Blocks, so it may not run on the main thread. The user's opt-out is the preference limit_ad_tracking.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        boolean limited = context.getSharedPreferences("com.google.android.gms.ids", Context.MODE_PRIVATE).getBoolean("limit_ad_tracking", false);
        return new Info(deviceId(context, "advertising_id"), limited);
    }

    /** An id of this device, made the first time it is asked for. */
    public static synchronized String deviceId(Context context, String name)
    {
        android.content.SharedPreferences ids = context.getSharedPreferences("com.google.android.gms.ids", Context.MODE_PRIVATE);
        String id = ids.getString(name, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            ids.edit().putString(name, id).commit();
        }
        return id;
    }
}
