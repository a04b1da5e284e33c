// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers.
package com.samsung.carnival.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One request to the Carnival server: its URL, method, headers and JSON body, and who hears the answer. */
public class Request
{
    public interface ResponseCallback
    {
        void onCompleted(Response response);
    }

    private String mUrl;
    private final HttpMethod mMethod;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private final JSONObject mBundle;
    private final ResponseCallback mCallback;

    public Request(String url, HttpMethod method, JSONObject bundle, ResponseCallback callback)
    {
        mUrl = url;
        mMethod = method;
        mBundle = bundle == null ? new JSONObject() : bundle;
        mCallback = callback;
    }

    /** A copy whose URL, headers and body can change without touching the original. */
    public Request(Request request)
    {
        this(request.mUrl, request.mMethod, copy(request.mBundle), request.mCallback);
        mHeaders.putAll(request.mHeaders);
    }

    private static JSONObject copy(JSONObject bundle)
    {
        try
        {
            return new JSONObject(bundle.toString());
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public HttpMethod getMethod()
    {
        return mMethod;
    }

    public void addHeader(String name, String value)
    {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders()
    {
        return mHeaders;
    }

    public void addToBundle(String key, String value)
    {
        try
        {
            mBundle.put(key, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getBundle()
    {
        return mBundle;
    }

    public ResponseCallback getCallback()
    {
        return mCallback;
    }
}
