// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer;

public final class AFInAppEventType
{
    /**
     * These values lack the SDK's af_ prefix.
     */
    public static final String ACHIEVEMENT_UNLOCKED = "achievement_unlocked";
    public static final String AD_CLICK = "ad_click";
    public static final String AD_VIEW = "ad_view";
    public static final String INITIATED_CHECKOUT = "initiated_checkout";
    public static final String PURCHASE = "purchase";
    public static final String LEVEL_ACHIEVED = "level_achieved";
    public static final String TUTORIAL_COMPLETION = "tutorial_completion";

    private AFInAppEventType()
    {
    }
}
