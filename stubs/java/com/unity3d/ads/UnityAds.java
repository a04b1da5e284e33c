// Stand-in for Unity Ads 2.x/3.x (an ad service, not served): placements are ready once initialised, and a shown ad plays to the end.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds
{
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener s_listener = null;
    private static boolean s_initialised = false;

    private UnityAds()
    {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode)
    {
        Log.i("UnityAds", "initialize " + gameId + " testMode=" + testMode);
        s_listener = listener;
        s_handler.post(() -> s_initialised = true);
    }

    public static boolean isReady(String placementId)
    {
        return s_initialised;
    }

    public static void show(Activity activity, String placementId)
    {
        s_handler.post(() -> {
            if (!s_initialised)
            {
                s_listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialised");
                return;
            }
            s_listener.onUnityAdsStart(placementId);
            s_listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
