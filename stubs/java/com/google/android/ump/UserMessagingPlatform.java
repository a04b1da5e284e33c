// Stand-in for Google's User Messaging Platform (consent, not served): the consent form is required until it has been shown once, and the player closes it without choosing; privacy options are required in the EEA.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform
{
    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }

    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    private UserMessagingPlatform()
    {
    }

    public static ConsentInformation getConsentInformation(Context context)
    {
        return ConsentInformation.s_instance;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener)
    {
        // No form is displayed in this stub; the real UMP shows one and waits for the user.
        s_handler.post(() -> {
            if (ConsentInformation.s_instance.mFormRequired)
            {
                Log.i("UserMessagingPlatform", "consent form shown and dismissed");
                ConsentInformation.s_instance.formShown();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener)
    {
        s_handler.post(() -> {
            Log.i("UserMessagingPlatform", "privacy options form shown and dismissed");
            listener.onConsentFormDismissed(null);
        });
    }
}
