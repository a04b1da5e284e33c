// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer.deeplink;

public interface DeepLinkListener
{
    void onDeepLinking(DeepLinkResult result);
}
