// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpJSONResponseHandler extends HttpClientHandler
{
    public void onResponse(JSONObject body)
    {
    }

    public void onJsonException(JSONException exception)
    {
    }
}
