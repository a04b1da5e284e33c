// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib
{
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib s_instance = new AppsFlyerLib();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOneLinkId = null;
    private DeepLinkListener mDeepLinkListener = null;
    private AppsFlyerConversionListener mConversionListener = null;
    private Application mWatched = null;

    public static AppsFlyerLib getInstance()
    {
        return s_instance;
    }

    public void setAppInviteOneLink(String oneLinkId)
    {
        mOneLinkId = oneLinkId;
    }

    public String getAppInviteOneLink()
    {
        return mOneLinkId;
    }

    public void subscribeForDeepLink(DeepLinkListener listener)
    {
        mDeepLinkListener = listener;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context)
    {
        Log.i(TAG, "init " + devKey);
        mConversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String customerUserId)
    {
        Log.i(TAG, "customer user id " + customerUserId);
    }

    public void setSharingFilterForPartners(String... partners)
    {
        Log.i(TAG, "sharing filter for partners " + Arrays.toString(partners));
    }

    public void start(Context context)
    {
        Log.i(TAG, "start");
        reportOrganicInstall();
        watchDeepLinks((Application) context.getApplicationContext());
    }

    public void startTracking(Application application, String devKey)
    {
        Log.i(TAG, "startTracking " + devKey);
        watchDeepLinks(application);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener)
    {
        mConversionListener = listener;
        reportOrganicInstall();
    }

    /** No campaign brought this install. */
    private void reportOrganicInstall()
    {
        mHandler.post(() -> {
            if (mConversionListener == null)
                return;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("af_status", "Organic");
            // This is true on every report here; the real SDK gives true only on the first launch.
            data.put("is_first_launch", true);
            Map<String, String> text = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : data.entrySet())
                text.put(entry.getKey(), String.valueOf(entry.getValue()));
            mConversionListener.onConversionDataSuccess(data);
            mConversionListener.onInstallConversionDataLoaded(text);
        });
    }

    /** Every activity that comes to the front with a link in its intent hands the link on. */
    private void watchDeepLinks(Application application)
    {
        if (mWatched == application)
            return;
        mWatched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity)
            {
                // This fires on every resume while the intent keeps its data, so one link can
                // arrive many times.
                if (mDeepLinkListener != null && activity.getIntent().getData() != null)
                    mDeepLinkListener.onDeepLinking(new DeepLinkResult(activity.getIntent().getData()));
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        Log.i(TAG, "event " + eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}
