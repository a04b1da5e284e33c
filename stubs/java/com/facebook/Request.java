// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
// GET of an app request's id reads it, DELETE removes it; the store is filled by addAppRequest.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private static final Map<String, JSONObject> s_appRequests = new HashMap<String, JSONObject>();
    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    private final Session mSession;
    private final String mGraphPath;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback)
    {
        mSession = session;
        mGraphPath = graphPath;
        mMethod = method;
        mCallback = callback;
    }

    /** An app request sent to the player, as the Graph API holds it. */
    public static synchronized void addAppRequest(String id, JSONObject request)
    {
        s_appRequests.put(id, request);
    }

    private Response execute()
    {
        if (mSession == null || !mSession.isOpened())
            return new Response(null, new FacebookRequestError("An active access token must be used"));
        synchronized (Request.class)
        {
            JSONObject request = mMethod == HttpMethod.DELETE ? s_appRequests.remove(mGraphPath) : s_appRequests.get(mGraphPath);
            if (request == null)
                return new Response(null, new FacebookRequestError("Unsupported " + mMethod + " request: " + mGraphPath));
            return new Response(mMethod == HttpMethod.DELETE ? null : new GraphObject(request), null);
        }
    }

    public static void executeBatchAsync(RequestBatch batch)
    {
        s_handler.post(() -> {
            for (Request request : batch.mRequests)
            {
                Response response = request.execute();
                if (request.mCallback != null)
                    request.mCallback.onCompleted(response);
            }
            for (RequestBatch.Callback callback : batch.mCallbacks)
                callback.onBatchCompleted(batch);
        });
    }
}
