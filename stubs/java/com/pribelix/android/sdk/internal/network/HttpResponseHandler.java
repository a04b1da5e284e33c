// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.network;

public abstract class HttpResponseHandler extends HttpClientHandler
{
    public void onResponse(String body)
    {
    }
}
