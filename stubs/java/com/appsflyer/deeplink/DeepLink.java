// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer.deeplink;

import android.net.Uri;

public class DeepLink
{
    private final Uri mUri;

    DeepLink(Uri uri)
    {
        mUri = uri;
    }

    public String getDeepLinkValue()
    {
        return mUri.getQueryParameter("deep_link_value");
    }

    public String getStringValue(String key)
    {
        return mUri.getQueryParameter(key);
    }
}
