// Stand-in for the Vungle publisher SDK 3.x (an ad service, not served): an ad is playable once initialised, and a played ad is watched to the end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub
{
    private static final String TAG = "VunglePub";
    private static final int VIDEO_MILLIS = 15000;
    private static final VunglePub s_instance = new VunglePub();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdConfig mGlobalConfig = new AdConfig();
    private EventListener[] mListeners = new EventListener[0];
    private boolean mPlayable = false;

    public static VunglePub getInstance()
    {
        return s_instance;
    }

    public void init(Context context, String appId)
    {
        Log.i(TAG, "init " + appId);
        mHandler.post(() -> setPlayable(true));
    }

    private void setPlayable(boolean playable)
    {
        mPlayable = playable;
        for (EventListener listener : mListeners)
            listener.onAdPlayableChanged(playable);
    }

    public void setEventListeners(EventListener... listeners)
    {
        mListeners = listeners;
    }

    public AdConfig getGlobalAdConfig()
    {
        return mGlobalConfig;
    }

    public boolean isAdPlayable()
    {
        return mPlayable;
    }

    public void playAd(AdConfig config)
    {
        mHandler.post(() -> {
            if (!mPlayable)
            {
                for (EventListener listener : mListeners)
                    listener.onAdUnavailable("no ad cached");
                return;
            }
            setPlayable(false);
            for (EventListener listener : mListeners)
            {
                listener.onAdStart();
                listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                listener.onAdEnd(false);
            }
            // The next ad is cached after this one.
            setPlayable(true);
        });
    }

    public void onResume()
    {
        Log.i(TAG, "onResume");
    }

    public void onPause()
    {
        Log.i(TAG, "onPause");
    }
}
