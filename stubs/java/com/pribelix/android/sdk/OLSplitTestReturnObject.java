// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk;

/** The notification a split test chose: its phash and the text to show. */
public class OLSplitTestReturnObject
{
    private final String mPhash;
    private final String mPushText;

    public OLSplitTestReturnObject(String phash, String pushText, String content)
    {
        mPhash = phash;
        mPushText = pushText;
    }

    public String getPhash()
    {
        return mPhash;
    }

    public String getPushText()
    {
        return mPushText;
    }
}
