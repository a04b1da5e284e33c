// Stand-in for Firebase Remote Config, pre-20 API (not served): defaults and a fetched set, which a fetch reads from the file shipped with it and activateFetched makes active.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig
{
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig s_instance = new FirebaseRemoteConfig();

    private final Map<String, String> mDefaults = new HashMap<String, String>();
    private final Map<String, String> mActive = new HashMap<String, String>();
    private Map<String, String> mFetched = null;
    private long mLastFetchMillis = 0;
    private boolean mDeveloperMode = false;

    public static FirebaseRemoteConfig getInstance()
    {
        return s_instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings)
    {
        mDeveloperMode = settings.isDeveloperModeEnabled();
        Log.i(TAG, "developer mode " + (mDeveloperMode ? "on" : "off"));
    }

    public synchronized void setDefaults(Map<String, Object> defaults)
    {
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            mDefaults.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    /**
     * Values fetched less than cacheExpirationSeconds ago are kept, unless in developer mode.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds)
    {
        long now = System.currentTimeMillis();
        if (mFetched != null && !mDeveloperMode && now - mLastFetchMillis < cacheExpirationSeconds * 1000)
            return Tasks.forResult(null);
        // The file is read on this thread, so the returned task is already complete, unlike the
        // real network fetch.
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json"))
        {
            JSONObject values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> fetched = new HashMap<String, String>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                fetched.put(key, values.getString(key));
            }
            mFetched = fetched;
            mLastFetchMillis = now;
            Log.i(TAG, "fetched " + fetched.size() + " values");
            return Tasks.forResult(null);
        }
        catch (Exception e)
        {
            return Tasks.forException(e);
        }
    }

    /**
     * False when there was nothing fetched to activate.
     */
    public synchronized boolean activateFetched()
    {
        if (mFetched == null)
            return false;
        mActive.clear();
        mActive.putAll(mFetched);
        mFetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key)
    {
        return new FirebaseRemoteConfigValue(mActive.containsKey(key) ? VALUE_SOURCE_REMOTE
                : mDefaults.containsKey(key) ? VALUE_SOURCE_DEFAULT : VALUE_SOURCE_STATIC);
    }

    private synchronized String raw(String key)
    {
        return mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
    }

    public String getString(String key)
    {
        String value = raw(key);
        return value == null ? "" : value;
    }

    public long getLong(String key)
    {
        try
        {
            return Long.parseLong(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public double getDouble(String key)
    {
        try
        {
            return Double.parseDouble(getString(key));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public boolean getBoolean(String key)
    {
        // Only "true", in any case, is true here; Firebase also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * A null prefix gives every key.
     */
    public synchronized Set<String> getKeysByPrefix(String prefix)
    {
        Set<String> keys = new TreeSet<String>();
        keys.addAll(mDefaults.keySet());
        keys.addAll(mActive.keySet());
        if (prefix != null)
            keys.removeIf(key -> !key.startsWith(prefix));
        return keys;
    }
}
