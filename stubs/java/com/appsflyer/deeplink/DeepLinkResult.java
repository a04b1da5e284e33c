// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer.deeplink;

import android.net.Uri;

public class DeepLinkResult
{
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final DeepLink mDeepLink;

    /** Found when the URI carries a deep_link_value. */
    public DeepLinkResult(Uri uri)
    {
        mDeepLink = uri != null && uri.isHierarchical() && uri.getQueryParameter("deep_link_value") != null ? new DeepLink(uri) : null;
    }

    public Status getStatus()
    {
        // Never ERROR here, unlike the real SDK.
        return mDeepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public DeepLink getDeepLink()
    {
        return mDeepLink;
    }
}
