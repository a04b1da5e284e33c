// Stand-in for the Play APK Expansion Downloader library (not served): the service asks the licensing
// library for the expansion files, and the licensing stand-in refuses, so nothing is downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

public abstract class DownloaderService extends IntentService
{
    private static final String TAG = "DownloaderService";

    public DownloaderService()
    {
        super("DownloaderService");
    }

    public abstract String getPublicKey(Context context);

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    protected void onHandleIntent(Intent intent)
    {
        new LicenseChecker(this, new StrictPolicy(), getPublicKey(this)).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                Log.i(TAG, "Licensed; no expansion files are served here");
                stopSelf();
            }

            @Override
            public void dontAllow(int reason) {
                Log.w(TAG, "Not licensed (" + reason + "): no expansion files downloaded");
                stopSelf();
            }

            @Override
            public void applicationError(int errorCode) {
                Log.e(TAG, "Licence check error " + errorCode + ": no expansion files downloaded");
                stopSelf();
            }
        });
    }
}
