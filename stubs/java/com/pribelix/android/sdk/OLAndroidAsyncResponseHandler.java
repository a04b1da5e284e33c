// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk;

/** Answers of the SDK's asynchronous calls; a user overrides the one it expects. */
public abstract class OLAndroidAsyncResponseHandler
{
    public void onSuccess(String value)
    {
    }

    public void onSuccess(OLSplitTestReturnObject splitTest)
    {
    }
}
