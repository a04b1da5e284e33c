// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer;

public final class AFInAppEventParameterName
{
    /**
     * These values lack the SDK's af_ prefix.
     */
    public static final String DESCRIPTION = "description";
    public static final String PRICE = "price";
    public static final String CONTENT_ID = "content_id";
    public static final String CURRENCY = "currency";
    public static final String REVENUE = "revenue";
    public static final String LEVEL = "level";

    private AFInAppEventParameterName()
    {
    }
}
