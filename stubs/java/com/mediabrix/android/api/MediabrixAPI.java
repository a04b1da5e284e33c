// Stand-in for the MediaBrix SDK (an ad service, not served; no MediaBrix server is contacted): zones load, and a shown ad is watched and rewarded.
package com.mediabrix.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI
{
    private static final String TAG = "MediabrixAPI";
    private static final MediabrixAPI s_instance = new MediabrixAPI();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mReadyZones = new HashSet<String>();
    private IAdEventsListener mListener = null;

    /**
     * Ignored in this stub.
     */
    public static void setDebug(boolean debug)
    {
    }

    public static MediabrixAPI getInstance()
    {
        return s_instance;
    }

    public void initialize(Context context, String baseUrl, String appKey, IAdEventsListener listener)
    {
        Log.i(TAG, "initialize " + appKey + " at " + baseUrl);
        mListener = listener;
        mHandler.post(() -> mListener.onStarted("started"));
    }

    public void load(Context context, String zoneId, HashMap<String, String> params)
    {
        Log.i(TAG, "load " + zoneId + " " + params);
        // Every load succeeds here; the real SDK may report the zone unavailable.
        mHandler.post(() -> {
            mReadyZones.add(zoneId);
            mListener.onAdReady(zoneId);
        });
    }

    public void show(Context context, String zoneId)
    {
        mHandler.post(() -> {
            if (!mReadyZones.remove(zoneId))
            {
                mListener.onAdUnavailable(zoneId);
                return;
            }
            mListener.onAdShown(zoneId);
            mListener.onAdRewardConfirmation(zoneId);
            mListener.onAdClosed(zoneId);
        });
    }

    public void onResume(Context context) { Log.i(TAG, "onResume"); }

    public void onPause(Context context) { Log.i(TAG, "onPause"); }

    public void onDestroy(Context context) { Log.i(TAG, "onDestroy"); }
}
