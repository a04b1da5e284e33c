package com.taltatia.mortar;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;

import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BytePlusAnalyticsService {
    private static final String TAG = "BytePlus";

    public static boolean Initialise(){
        InitConfig config = new InitConfig("YOUR_BYTEPLUS_APP_ID", "GooglePlay");
        config.setUriConfig(1);

        // Requires MortarGameActivity.sActivity to be set already; Initialise fails with a null
        // pointer if called before the activity exists.
        Application app = MortarGameActivity.sActivity.getApplication();

        config.setPicker(new Picker(app, config));

        config.setAutoTrackEnabled(true);
        config.setH5CollectEnable(false);

        AppLog.setEncryptAndCompress(true);

        // Language and region come from the device default locale at init time; a later locale
        // change is not sent.
        Locale i18n = Locale.getDefault();
        config.setLanguage(i18n.getLanguage());
        config.setRegion(i18n.getCountry());

        //actually start analytics
        config.setAutoStart(true);
        // Auto-start is set on the config before init, so collection begins inside this call
        // without a separate start.
        AppLog.init(app, config);

        return true;
    }

	public static void SetUserId(String userId) {
        Log.d(TAG, "Setting BytePlus userUniqueId");
        AppLog.setUserUniqueID(userId);
	}

    public static void Emit(String eventName, Bundle parameters) {
        JSONObject json = new JSONObject();

        Log.d(TAG, "Emitting BytePlus event: " + eventName);
        try {
            // A null Bundle throws here, outside the try block. A key whose value JSONObject
            // rejects is logged and stops the copy, so later keys are dropped but the event is
            // still sent.
            Set<String> keys = parameters.keySet();
            for (String key : keys) {
                json.put(key, parameters.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.onEventV3(eventName, json);
    }

    /**
     * Sends one property per call; a rejected value is logged and an empty profile update is sent
     * instead.
     */
    private static void SetUserPropertyInternal(String propertyName, Object value) {
        JSONObject json = new JSONObject();

        Log.d(TAG, "Updating BytePlus user property: " + propertyName);
        try {
            json.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.profileSet(json);
    }

    public static void SetUserProperty(String propertyName, String value) {
        SetUserPropertyInternal(propertyName, value);
    }

    public static void SetUserProperty(String propertyName, long value) {
        SetUserPropertyInternal(propertyName, value);
    }

    public static void SetUserProperty(String propertyName, double value) {
        SetUserPropertyInternal(propertyName, value);
    }
}
