// Stand-in for the Play APK Expansion Downloader library (not served): starts the app's download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;

public class DownloaderClientMarshaller
{
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * The files' licence has to be checked before anything is known to be missing, so the service
     * always starts.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
    {
        Intent service = new Intent(intent);
        service.setClass(context, serviceClass);
        context.startService(service);
        // The real library may instead report that no download is needed.
        return LVL_CHECK_REQUIRED;
    }
}
