// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay
{
    public enum AdFormat { REWARDED, INTERSTITIAL }

    private static final String TAG = "LevelPlay";
    static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static final List<LevelPlayImpressionDataListener> s_impressionListeners = new CopyOnWriteArrayList<LevelPlayImpressionDataListener>();
    static boolean s_initialised = false;

    private LevelPlay()
    {
    }

    public static void setConsent(boolean consent)
    {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setMetaData(String key, String value)
    {
        Log.i(TAG, "setMetaData " + key + "=" + value);
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener)
    {
        s_impressionListeners.add(listener);
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener)
    {
        Log.i(TAG, "init " + request.mAppKey + " user " + request.mUserId);
        s_handler.post(() -> {
            s_initialised = true;
            listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }

    public static void launchTestSuite(Context context)
    {
        Log.i(TAG, "launchTestSuite");
    }

    static void reportImpression(String adUnitId, AdFormat format, LevelPlayAdInfo info)
    {
        LevelPlayImpressionData data = new LevelPlayImpressionData(adUnitId, format.name().toLowerCase(), info.getRevenue());
        for (LevelPlayImpressionDataListener listener : s_impressionListeners)
            listener.onImpressionSuccess(data);
    }
}
