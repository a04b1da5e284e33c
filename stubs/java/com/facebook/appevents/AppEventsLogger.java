// Stand-in for the Facebook SDK (analytics, not served): logs the events it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger()
    {
    }

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public static void setPushNotificationsRegistrationId(String registrationId)
    {
        Log.i(TAG, "push registration id " + registrationId);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        Log.i(TAG, eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters)
    {
        Log.i(TAG, "purchase " + amount + " " + currency.getCurrencyCode() + " " + parameters);
    }
}
