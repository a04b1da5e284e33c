/*
 * Static wrapper that maps game events onto Facebook's AppEventsLogger. Each Emit method writes
 * standard Facebook parameter keys into the caller's Bundle, changing it in place, then logs one
 * event, some with a numeric value to sum. Initialise must run first, because every Emit call goes
 * through s_logger and throws NullPointerException while it is null. RegisterDeviceToken uses a
 * static AppEventsLogger call and does not depend on s_logger.
 */
package com.taltatia.mortar;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

public class FacebookAnalyticsService
{
    private static AppEventsLogger s_logger = null;

    public static void Emit(String type, Bundle data)
    {
        s_logger.logEvent(type, data);
    }

    public static void EmitAchievementUnlocked(String achievementDescription, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievementDescription);
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, data);
    }

    public static void EmitAdClicked(String adId, String source, Bundle data)
    {
        // The ad identifier goes under the ad-type parameter and the source under a custom
        // "placement" key. EmitAdShown uses the same layout under a different event name.
        data.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE, adId);
        data.putString("placement", source);
        s_logger.logEvent("AdClick", data);
    }

    public static void EmitAdShown(String adId, String source, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE, adId);
        data.putString("placement", source);
        s_logger.logEvent("AdImpression", data);
    }

    /**
     * amount is logged as the event's value to sum. The currency type is filed as content id, its
     * source as content type and paramName as the currency.
     */
    public static void EmitCreditReceive(String currencyType, String currencySource, String paramName, double amount, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, currencyType);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, currencySource);
        data.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, paramName);
        s_logger.logEvent("credit_receive", amount, data);
    }

    public static void EmitCreditSpend(String currencyType, String currencyTarget, String paramName, double amount, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, currencyType);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, currencyTarget);
        data.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, paramName);
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, amount, data);
    }

    /**
     * paramCurrency is the value to sum for the checkout event, and the item count is fixed at 1.
     */
    public static void EmitIAPBegin(String paramName, String paramValue, String paramType, double paramCurrency, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, paramName);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, paramValue);
        data.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        data.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, paramType);
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, paramCurrency, data);
    }

    /**
     * Logged as a custom event rather than through logPurchase, so an invalid purchase carries its
     * amount but is not reported as a purchase.
     */
    public static void EmitIAPCompleteInvalid(String productId, String productName, String paramName, double paramCurrency, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productName);
        data.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        data.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, paramName);
        s_logger.logEvent("iap_complete_invalid", paramCurrency, data);
    }

    public static void EmitIAPCompleteValid(String productId, String productName, String paramName, double paramCurrency, Bundle data)
    {
        data.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productName);
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        data.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, paramName);
        // DECIMAL64 rounds the amount to 16 significant digits. Currency.getInstance throws
        // IllegalArgumentException unless paramName is an ISO 4217 code, so 0.99 with USD logs a
        // purchase of 0.99 USD.
        s_logger.logPurchase(new BigDecimal(paramCurrency, MathContext.DECIMAL64), Currency.getInstance(paramName), data);
    }

    public static void EmitLevelUp(String paramName, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_LEVEL, paramName);
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, data);
    }

    public static void EmitTutorialBegin(String paramName, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, paramName);
        s_logger.logEvent("tutorial_begin", data);
    }

    public static void EmitTutorialComplete(String paramName, boolean paramValue, Bundle data)
    {
        data.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, paramName);
        // The success flag is sent as 1 or 0.
        data.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, paramValue ? 1 : 0);
        s_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, data);
    }

    /**
     * Hands the device's push token to Facebook for its push campaigns.
     */
    public static void RegisterDeviceToken(String token)
    {
        AppEventsLogger.setPushNotificationsRegistrationId(token);
    }

    /**
     * Binds the logger to the game activity and turns on the SDK's automatic app event logging. It
     * always returns true.
     */
    public static boolean Initialise()
    {
        s_logger = AppEventsLogger.newLogger(MortarGameActivity.sActivity);
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        return true;
    }
}
