// Stand-in for the Google Play Licensing Library (LVL). There is no Play licensing server here: this
// one always refuses, answering on the main thread as the real one answers from its own.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker
{
    private final Context mContext;

    /**
     * The policy and public key are ignored here.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
        mContext = context;
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        Log.i("LicenseChecker", "Checking licence of " + mContext.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
