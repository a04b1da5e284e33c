// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.network;

import java.io.IOException;

/** Told when a request failed, or was answered with an error code. */
public abstract class HttpClientHandler
{
    public void onFailure(IOException exception)
    {
    }

    public void onError(String body, int code)
    {
    }
}
