/*
 * Sends a fire-and-forget HTTP request to a URL on the IntentService's worker thread; the response
 * body is not read and no result is reported back. setActivity must be called first, since
 * BeginRequest uses that activity to start the service and does nothing while it is null.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility IntentService for making a web request in the background.
 */
public class BackgroundWebRequest extends IntentService
{
    private static final String TAG = BackgroundWebRequest.class.getName();
    private static Activity s_activity;

    public BackgroundWebRequest()
    {
        super(BackgroundWebRequest.class.getName());
    }

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    /**
     * The URL travels in the intent's "url" extra; IntentService handles queued intents one at a
     * time.
     */
    public static void BeginRequest(String url)
    {
        if (s_activity == null)
        {
            Log.d(TAG, "activity is null");
            return;
        }

        Log.d(TAG, "BeginRequest");
        Intent intent = new Intent(
                s_activity,
                BackgroundWebRequest.class);
        intent.putExtra("url", url);
        s_activity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String urlString = intent.getStringExtra("url");
        Log.d(TAG, "HandleIntent " + urlString);
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Calling getInputStream sends the request and waits for the response; any failure,
            // including a malformed URL, is only logged.
            new BufferedInputStream(urlConnection.getInputStream());
        }
        catch (Exception e)
        {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        if (urlConnection != null)
        {
            urlConnection.disconnect();
        }
    }
}
