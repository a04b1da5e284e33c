// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
// Both generations' callbacks, so a listener of either compiles and gets the conversion answer.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener
{
    default void onConversionDataSuccess(Map<String, Object> conversionData) {}

    default void onConversionDataFail(String error) {}

    default void onInstallConversionDataLoaded(Map<String, String> conversionData) {}

    default void onInstallConversionFailure(String error) {}

    default void onAppOpenAttribution(Map<String, String> attributionData) {}

    default void onAttributionFailure(String error) {}
}
