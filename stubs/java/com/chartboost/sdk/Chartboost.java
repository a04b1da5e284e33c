// Stand-in for the Chartboost SDK (an ad service, not served): rewarded videos cache per location and play to the end.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost
{
    private static final String TAG = "Chartboost";
    private static final int REWARD = 1;
    private static final Handler s_handler = new Handler(Looper.getMainLooper());
    private static final Set<String> s_cached = new HashSet<String>();
    private static ChartboostDelegate s_delegate = new ChartboostDelegate() {};
    private static boolean s_started = false;

    private Chartboost()
    {
    }

    public static void setLoggingLevel(CBLogging.Level level)
    {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        Log.i(TAG, "start " + appId);
        s_started = true;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    public static void onCreate(Activity activity) { Log.i(TAG, "onCreate"); }

    public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }

    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }

    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }

    public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }

    public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

    /**
     * True when a showing ad took the back press; none is ever on screen long enough here.
     */
    public static boolean onBackPressed()
    {
        Log.i(TAG, "onBackPressed");
        return false;
    }

    public static boolean hasRewardedVideo(String location)
    {
        return s_cached.contains(location);
    }

    public static void cacheRewardedVideo(String location)
    {
        s_handler.post(() -> {
            if (!s_started)
            {
                s_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NOT_STARTED);
                return;
            }
            s_cached.add(location);
            s_delegate.didCacheRewardedVideo(location);
        });
    }

    public static void showRewardedVideo(String location)
    {
        s_handler.post(() -> {
            if (!s_cached.remove(location) || !s_delegate.shouldDisplayRewardedVideo(location))
            {
                s_delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            s_delegate.didDisplayRewardedVideo(location);
            // The reward is always 1 here; the real SDK passes the amount set for the ad.
            s_delegate.didCompleteRewardedVideo(location, REWARD);
            s_delegate.didDismissRewardedVideo(location);
            s_delegate.didCloseRewardedVideo(location);
        });
    }
}
