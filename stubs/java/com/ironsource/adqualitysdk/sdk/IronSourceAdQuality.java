// Stand-in for the ironSource AdQuality SDK (ad-fraud monitoring, not served): logs how it is initialised.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

public class IronSourceAdQuality
{
    private static final IronSourceAdQuality s_instance = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance()
    {
        return s_instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config)
    {
        Log.i("IronSourceAdQuality", "initialize " + appKey + " user " + config.mUserId + " log " + config.mLogLevel);
    }
}
