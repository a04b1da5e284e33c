// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public final class ShareInviteHelper
{
    private ShareInviteHelper()
    {
    }

    public static LinkGenerator generateInviteUrl(Context context)
    {
        return new LinkGenerator(AppsFlyerLib.getInstance().getAppInviteOneLink());
    }
}
