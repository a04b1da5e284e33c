/*
 * Stores the SDK's per-app state: lasting values go into one private SharedPreferences file, and
 * per-session values live in fields of one shared instance. getInstance builds that instance once
 * from the application context. Construction reads the last-launch time to decide quick launch,
 * then configures network endpoints. Identifiers such as the device UUID, the tracking id and the
 * library install time are created on first read and persisted, so later reads return the same
 * value. Session-only fields are cleared together by updateSettingsForSessionEnd. Device and
 * package facts come from Build and PackageManager, with fallback strings when a lookup fails.
 */
package com.pribelix.android.sdk.internal.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.notification.local.LocalNotificationBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling Settings
 *
 */
public class Settings {
    /**
     * Base SDK version reported by getLibraryVersion; container details are appended to it when a
     * container name is stored.
     */
    private static final String SDK_VERSION_NUMBER = "1.3.20";

    private static final String ANDROID_PLATFORM = "android";
    private static final String KINDLE_PLATFORM = "kindle";
    private static final String AMAZON_MANUFACTURER = "amazon";
    /**
     * Name of the private SharedPreferences file that holds every persisted key below.
     */
    private static final String OL_INTERNAL_PREFS_FILE_NAME = "OL_PREFERENCES_KEY";
    private static final String DEVICE_UUID_KEY = "OL_DEVICE_UUID";
    private static final String PREVIOUS_TRACKING_ID_KEY = "OL_PREVIOUS_TRACKING_ID";
    private static final String TRACKING_ID_KEY = "OL_TRACKING_ID";
    private static final String PORTFOLIO_TRACKING_ID_KEY = "PORTFOLIO_TRACKING_ID_KEY";
    private static final String PORTFOLIO_APP_KEY_KEY = "OL_PORTFOLIO_APP_KEY";
    private static final String APP_KEY_KEY = "OL_APP_KEY";
    private static final String APPLICATION_LAST_LAUNCH_KEY = "OL_APPLICATION_LAST_LAUNCH_KEY";
    private static final String DEVICE_TOKEN_KEY = "OL_DEVICE_TOKEN";
    private static final String PREV_DEVICE_TOKEN_KEY = "OL_PREV_DEVICE_TOKEN";
    private static final String APP_ICON_KEY = "OL_APP_ICON_KEY";
    private static final String LIBRARY_INSTALL_DATE_KEY = "OL_LIBRARY_INSTALL_DATE";
    private static final String SCHEDULED_LOCAL_NOTIFICATIONS_KEY = "OL_SCHEDULED_LOCAL_NOTIFICATIONS";
    private static final String NOTIFICATION_ACTIVITY_KEY = "OL_NOTIFICATION_ACTIVITY_KEY";
    private static final String APP_ICON_BACKGROUND_KEY = "OL_APP_ICON_BACKGROUND_COLOR_SKEY";
    private static final String SESSION_COUNT_KEY = "OL_SESSION_COUNT";
    private static final String TOTAL_SESSION_LENGTH_KEY = "OL_TOTAL_SESSION_LENGTH";
    private static final String RICH_SYNC_DATE_KEY = "OL_RICH_SYNC_DATE";

    private static final String CONTAINER_NAME = "CONTAINER_NAME";
    private static final String CONTAINER_VERSION = "CONTAINER_VERSION";
    private static final String CONTAINER_OL_SDK_VERSION = "CONTAINER_OL_SDK_VERSION";

    /**
     * Width of the quick-launch window: a launch within this many hours of the stored last-launch
     * time counts as quick.
     */
    private static final int QUICK_LAUNCH_HOURS = 12;


    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static Settings instance = null;

    private Context context;

    /**
     * Cached first-install time; 0 means it has not been read from PackageManager yet.
     */
    private long appCleanInstallTime;

    private long libraryInstallTime;

    private String osName;

    /**
     * Held only in memory and cleared to the empty string at session end.
     */
    private String phash = "";

    /**
     * Lazily created per session by getSessionId; nulled at session end so the next session gets a
     * fresh UUID.
     */
    private String mSessionId;

    /**
     * Memory-only value, unlike the persisted portfolio tracking id; cleared at session end.
     */
    private String prevPortfolioTrackingId;

    // current instance variables so it can be globally referenced
    private String appName, appVersion;

    // Activity
    private Activity currentActivity;

    /**
     * Session flag; reset to false by updateSettingsForSessionEnd.
     */
    private boolean pushMessageOpened;

    /**
     * Session flag; reset to false by updateSettingsForSessionEnd.
     */
    private boolean appOpenInterstitialShown;

    /**
     * Computed once in the constructor, so it describes the launch that created the singleton and
     * is not recomputed later.
     */
    private boolean quickLaunch = false;

    // Preferences
    private SharedPreferences preferences;


    /**
     * Preferences must be opened before calculateQuickLaunch, because that method reads and may
     * write the last-launch time.
     */
    protected Settings(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(OL_INTERNAL_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        calculateQuickLaunch();
        PribelixEndpoints.configureEndpoints(context);
    }

    public boolean isQuickLaunch() {
        return quickLaunch;
    }

    public long getApplicationLastLaunch() {
        return preferences.getLong(APPLICATION_LAST_LAUNCH_KEY, 0);
    }

    public void setApplicationLastLaunch(long applicationLastLaunch) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(APPLICATION_LAST_LAUNCH_KEY, applicationLastLaunch);
        editor.apply();
    }

    public int getAppIcon() {
        return preferences.getInt(APP_ICON_KEY, 0);
    }

    public void setAppIcon(int appIcon) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(APP_ICON_KEY, appIcon);
        editor.apply();
    }

    @ColorInt
    public int getIconBackgroundColor() {
        String sColor = preferences.getString(APP_ICON_BACKGROUND_KEY, null);
        // Stored as a hex string without alpha, so the parsed color comes back fully opaque; when
        // nothing is stored, white is returned.
        return sColor != null ? Color.parseColor(sColor) : Color.WHITE;
    }

    public void setIconBackgroundColor(@ColorInt int appIconBackgroundColor) {
        // Masking keeps only RGB: 0x80336699 becomes "#336699", and on reading it back it is
        // 0xFF336699, so any alpha is lost on the round trip.
        String strColor = String.format("#%06X", (0xFFFFFF & appIconBackgroundColor));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_ICON_BACKGROUND_KEY, strColor);
        editor.apply();
    }

    public String getNotificationActivity() {
        return preferences.getString(NOTIFICATION_ACTIVITY_KEY, null);
    }

    public void setNotificationActivity(String notificationActivity) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NOTIFICATION_ACTIVITY_KEY, notificationActivity);
        editor.apply();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the application context is
     * stored instead of the passed one, and contexts given after the first call are ignored.
     */
    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * The stored time is only updated when a launch falls outside the window, so it marks the
     * start of a 12-hour window rather than the latest launch. Example: stored 08:00, launch at
     * 15:00 is quick and leaves 08:00 stored; launch at 21:00 is 13 hours later, so it is not
     * quick and stores 21:00. On first run the stored value is 0, so the launch is never quick.
     */
    private void calculateQuickLaunch() {
        long lastLanchTime = getApplicationLastLaunch();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -QUICK_LAUNCH_HOURS);
        if (lastLanchTime < cal.getTimeInMillis()) {
            quickLaunch = false;
            setApplicationLastLaunch(System.currentTimeMillis());
        } else {
            quickLaunch = true;
        }
    }

    /**
     * This method is use when a client wants to supply the device uuid generated on his/her application (used for
     * clients who already have an existing uuid).
     *
     * @param clientsOwnDeviceUuid the client's own device uuid
     */
    public void setDeviceUuidKey(String clientsOwnDeviceUuid) {
        // The conversion uses whatever app key is stored at call time, and the result replaces any
        // previously stored or generated device UUID.
        setDeviceUuid(DeviceUuidService.convertClientsOwnDeviceUuid(clientsOwnDeviceUuid, getAppKey()));
        Logger.d("OlAndroidLibrary: Modified version of Client Device Id - " + DEVICE_UUID_KEY);
    }

    public String getDeviceUuid() {
        // Empty string is the "not yet set" marker; a generated id is persisted, so later calls
        // read the same value instead of generating again.
        String deviceUuid = preferences.getString(DEVICE_UUID_KEY, "");
        // if our preference is empty, use Other-Levels solution of device id
        if (deviceUuid.isEmpty()) {
            String generatedDeviceId = DeviceUuidService.generateHashDeviceUUID(getAppKey(), getContext());
            setDeviceUuid(generatedDeviceId);
            deviceUuid = generatedDeviceId;
        }
        return deviceUuid;
    }

    private void setDeviceUuid(String deviceUuid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_UUID_KEY, deviceUuid);
        editor.apply();
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppKey() {
        return preferences.getString(APP_KEY_KEY, null);
    }


    /**
     * The key is normalized before saving, so getAppKey returns the normalized form.
     */
    public void setAppKey(String newAppKey) {
        String s = normalizeAppKey(newAppKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_KEY_KEY, s);
        editor.apply();
    }

    /**
     * Trims, lowercases with the root locale, then removes inner spaces: " AbC 123 " becomes
     * "abc123". A null argument throws NullPointerException.
     */
    public static String normalizeAppKey(String newAppKey) {
        return newAppKey.trim().toLowerCase(Locale.ROOT).replaceAll(" ", "");
    }


    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * @return the currentActivity
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setPhash(String phash) {
        this.phash = phash;
    }

    public String getPhash() {
        return phash;
    }

    /**
     * This method will return the platform of the device, eg: android or kindle
     */
    public String getPlatform() {
        // Delegates to getOsName, so the result is "kindle" on Amazon devices and "android"
        // elsewhere.
        return getOsName();
    }

    /**
     * The current language code for the device. ISO 639-1
     */
    public String getLanguage() {
        String languageCode = Locale.getDefault().getLanguage();
        // Codes shorter than two characters give an empty string; longer ones are cut to their
        // first two characters, for example "en" stays "en".
        if (languageCode == null || languageCode.length() < 2) {
            languageCode = "";
        } else {
            languageCode = languageCode.substring(0, 2).toLowerCase();
        }
        return languageCode;
    }

    /**
     * Time offset + or - minutes from GMT
     */
    public String getTimeZoneOffSetFromGMT() {
        TimeZone deviceTimeZone = TimeZone.getDefault();
        Calendar calendar = new GregorianCalendar(deviceTimeZone, Locale.getDefault());
        Integer offSetFromGMT = calendar.get(Calendar.ZONE_OFFSET);
        Integer offSetDayLightSavings = calendar.get(Calendar.DST_OFFSET);
        // Time zone offset + daylight savings offset
        Integer totalOffsetMinutes = (offSetFromGMT + offSetDayLightSavings) / (60 * 1000);

        // add "-" if offset is negative
        String sign;
        // Negative offsets are made positive after taking the sign, so UTC-5 in winter (-300) is
        // returned as "-300" and UTC+5:30 as "+330".
        if (totalOffsetMinutes > 0) {
            sign = "+";
        } else {
            sign = "-";
            totalOffsetMinutes = totalOffsetMinutes * (-1);
        }

        // ol format (+/- offset in minutes)
        String timeZoneOffSet = sign + Integer.toString(totalOffsetMinutes);
        return timeZoneOffSet;
    }

    public String getTrackingId() {
        String trackingId = preferences.getString(TRACKING_ID_KEY, "");
        // An empty stored value triggers a new anonymous id, which is persisted; after
        // resetTrackingId the next call creates a different one.
        if (trackingId.isEmpty()) {
            String anonymousTrackingId = generateAnonymousTrackingId();
            setTrackingId(anonymousTrackingId);
            trackingId = anonymousTrackingId;
        }
        return trackingId;
    }

    private String generateAnonymousTrackingId() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // The UUID without dashes is 32 hex characters; dropping its first four and adding the
        // four-character "@OL@" prefix keeps the result at 32 characters.
        return "@OL@" + uuid.substring("@OL@".length());
    }

    public void setTrackingId(String newTrackingId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TRACKING_ID_KEY, newTrackingId);
        editor.apply();
    }

    public void resetTrackingId() {
        // Removing the key makes getTrackingId generate a new anonymous id on its next call.
        if (preferences.contains(TRACKING_ID_KEY)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(TRACKING_ID_KEY);
            editor.apply();
        }
    }

    public String getPreviousTrackingId() {
        return preferences.getString(PREVIOUS_TRACKING_ID_KEY, "");
    }

    public void setPreviousTrackingId(String currentTrackingId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREVIOUS_TRACKING_ID_KEY, currentTrackingId);
        editor.apply();
    }

    /**
     * Called only from updateSettingsForSessionEnd, so the previous tracking id is persisted but
     * lasts at most one session.
     */
    private void resetPreviousTrackingId() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREVIOUS_TRACKING_ID_KEY);
        editor.apply();
    }

    public String getOsName() {
        // Computed once and cached; a manufacturer of "amazon" in any letter case maps to the
        // kindle platform.
        if (osName == null) {
            if (getManufacturer().equalsIgnoreCase(AMAZON_MANUFACTURER)) {
                osName = KINDLE_PLATFORM;
            } else {
                osName = ANDROID_PLATFORM;
            }
        }
        return osName;
    }

    public String getManufacturer() {
        String m = "unknown";
        try {
            m = Build.MANUFACTURER;
            // Null and empty manufacturer strings both become "unknown", and the result is
            // lowercased so comparisons can ignore case.
            if (m == null) {
                m = "unknown";
            }
            if (m.length() == 0) {
                m = "unknown";
            }
            m = m.toLowerCase();
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception Getting Device Manufacturer: ", e);
            m = "unknown";
        }
        return m;
    }

    public String getOsVersion() {
        String v = "unknown";
        try {
            v = android.os.Build.VERSION.RELEASE;
            if (v == null) {
                v = "unknown";
            }
            if (v.length() == 0) {
                v = "unknown";
            }
            // Lowercases the release string and turns underscores into dots.
            v = v.toLowerCase().replace("_", ".");
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception Getting OS Version: ", e);
            v = "unknown";
        }
        return v;
    }

    public String getDeviceType() {
        String deviceType = "unknown";
        try {
            deviceType = Build.MODEL;
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception Getting Device Type: ", e);
            deviceType = "unknown";
        }
        return deviceType;
    }

    public String getDeviceVersion() {
        String deviceVersion = "unknown";
        try {
            deviceVersion = Build.PRODUCT;
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception Getting Device Version: ", e);
            deviceVersion = "unknown";
        }
        return deviceVersion;
    }

    public long getAppCleanInstallTime() throws PackageManager.NameNotFoundException {
        // 0 doubles as "not loaded", so the PackageManager lookup runs until it returns a nonzero
        // time; a failed lookup propagates NameNotFoundException to the caller.
        if (0 == this.appCleanInstallTime) {
            this.appCleanInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        }
        return this.appCleanInstallTime;
    }

    public long getLibraryInstallTime() {
        // Checked first in memory, then in preferences; only when both are 0 is the current time
        // taken and persisted, so the first call ever fixes the value for later runs.
        if (0 == this.libraryInstallTime) {
            this.libraryInstallTime = preferences.getLong(LIBRARY_INSTALL_DATE_KEY, 0);
            if (0 == this.libraryInstallTime) {
                this.libraryInstallTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(LIBRARY_INSTALL_DATE_KEY, this.libraryInstallTime);
                editor.apply();
            }
        }

        return this.libraryInstallTime;

    }

    public String getSessionId() {
        // The same UUID is returned for the whole session until resetSessionId clears it.
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /**
     * Clears only session-scoped state: session id, both previous tracking ids, the two session
     * flags and phash. Persisted counters such as the session count and total session length are
     * not touched here.
     */
    public void updateSettingsForSessionEnd() {
        resetSessionId();
        resetPrevPortfolioTrackingId();
        resetPreviousTrackingId();
        appOpenInterstitialShown = false;
        pushMessageOpened = false;
        setPhash("");
    }

    void resetPrevPortfolioTrackingId() {
        // only held in memory, not in shared preferences
        prevPortfolioTrackingId = null;
    }

    void resetSessionId() {
        // resetting the session id for every new session
        mSessionId = null;
    }

    public void setPortfolioAppKey(String portfolioAppKey) {
        // Empty keys and keys equal to the stored one are ignored, so no write happens for them; a
        // null argument throws NullPointerException.
        if (portfolioAppKey.length() > 0 && !portfolioAppKey.equals(getPortfolioAppKey())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PORTFOLIO_APP_KEY_KEY, portfolioAppKey);
            editor.apply();
        }
    }

    public String getPortfolioAppKey() {
        return preferences.getString(PORTFOLIO_APP_KEY_KEY, null);
    }

    public void resetPortfolioAppKey() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PORTFOLIO_APP_KEY_KEY);
        editor.apply();
    }

    public void setPortfolioTrackingId(String portfolioTrackingId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PORTFOLIO_TRACKING_ID_KEY, portfolioTrackingId);
        editor.apply();
    }

    public String getPortfolioTrackingId() {
        return preferences.getString(PORTFOLIO_TRACKING_ID_KEY, "");
    }

    public String getPrevPortfolioTrackingId() {
        return prevPortfolioTrackingId;
    }

    public void setPrevPortfolioTrackingId(String prevPortfolioTrackingId) {
        // An empty string is ignored and the earlier value kept; a null argument throws
        // NullPointerException.
        if (!prevPortfolioTrackingId.equals(""))
            this.prevPortfolioTrackingId = prevPortfolioTrackingId;

    }

    public String getAppVersion() {
        // Cached after the first lookup; if the package lookup fails, "1.0" is cached and returned
        // instead.
        if (appVersion == null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                appVersion = "1.0";
                Logger.d("OlAndroidLibrary: ###ERROR### - Problems getting App Version Name");
            }
        }
        return appVersion;
    }


    /**
     * Unlike getAppVersion, this is not cached and has no fallback: a lookup failure becomes a
     * RuntimeException.
     */
    public String getAppVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getAppName() {
        if (appName == null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Falls back to "(unknown)" when the package lookup fails, and the result is cached
            // either way.
            appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        }
        return appName;
    }

    public void addScheduledLocalNotificationId(Intent i) {
        JSONObject localNotifications = getScheduledLocalNotifications();
        try {

            // Every intent extra is copied into a JSON object, which is stored under the extra
            // named by NOTIFICATION_ID; an existing entry with the same id is replaced.
            JSONObject scheduledLocalNotification = new JSONObject();
            Bundle extras = i.getExtras();
            Iterator<String> keys = extras.keySet().iterator();
            while (keys.hasNext()) {
                String extrasKey = keys.next();
                scheduledLocalNotification.put(extrasKey, extras.get(extrasKey));
            }

            String localNotificationId = (String) extras.get(LocalNotificationBroadcastReceiver.NOTIFICATION_ID);
            localNotifications.put(localNotificationId, scheduledLocalNotification);

        } catch (JSONException e) {
            Logger.e("addScheduledLocalNotificationId json error", e);
        }
        setScheduledLocalNotifications(localNotifications);
    }

    /**
     * Replaces the whole stored map with the serialized JSON.
     */
    void setScheduledLocalNotifications(JSONObject localNotifications) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SCHEDULED_LOCAL_NOTIFICATIONS_KEY, localNotifications.toString());
        editor.apply();
    }

    public JSONObject getScheduledNotification(String localNotificationId) throws JSONException {
        JSONObject scheduledLocalNotifications = getScheduledLocalNotifications();
        // Throws JSONException when no entry exists for the id.
        return (JSONObject) scheduledLocalNotifications.get(localNotificationId);
    }

    public JSONObject getScheduledLocalNotifications() {
        JSONObject mScheduledLocalNotifications = null;
        try {
            // A missing key parses as "{}", so a fresh install yields an empty map rather than an
            // error.
            mScheduledLocalNotifications = new JSONObject(preferences.getString(SCHEDULED_LOCAL_NOTIFICATIONS_KEY, "{}"));
        } catch (JSONException e) {
            // Unparseable stored data is replaced by an empty map and saved, so every scheduled
            // entry is dropped.
            Logger.e("Scheduled local notifications data corrupted, reseting it's data.");
            mScheduledLocalNotifications = new JSONObject();
            setScheduledLocalNotifications(mScheduledLocalNotifications);
        }
        return mScheduledLocalNotifications;
    }

    public void clearAllScheduledLocalNotifications() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SCHEDULED_LOCAL_NOTIFICATIONS_KEY);
        editor.apply();
    }

    /**
     * Read, modify and write back the whole map; removing an id that is not present still rewrites
     * the same data.
     */
    public void removeScheduledLocalNotification(String notificationId) {
        JSONObject notifications = getScheduledLocalNotifications();
        notifications.remove(notificationId);
        setScheduledLocalNotifications(notifications);
    }

    /**
     * @return the pushMessageOpened
     */
    public boolean isPushMessageOpened() {
        return pushMessageOpened;
    }

    /**
     * @return the appOpenInterstitialShown
     */
    public boolean isAppOpenInterstitialShown() {
        return appOpenInterstitialShown;
    }

    /**
     * @param pushMessageOpened the pushMessageOpened to set
     */
    public void setPushMessageOpened(boolean pushMessageOpened) {
        this.pushMessageOpened = pushMessageOpened;
    }

    /**
     * @param appOpenInterstitialShown the appOpenInterstitialShown to set
     */
    public void setAppOpenInterstitialShown(boolean appOpenInterstitialShown) {
        this.appOpenInterstitialShown = appOpenInterstitialShown;
    }

    public int getSessionCount() {
        return preferences.getInt(SESSION_COUNT_KEY, 0);
    }

    public void incrementSessionCount() {
        SharedPreferences.Editor editor = preferences.edit();
        // Read then write of the stored count; two calls that overlap can both read the same
        // value.
        editor.putInt(SESSION_COUNT_KEY, getSessionCount() + 1);
        editor.apply();
    }

    public int getTotalSessionLength() {
        return preferences.getInt(TOTAL_SESSION_LENGTH_KEY, 0);

    }

    public void incrementTotalSessionLength(int seconds) {
        SharedPreferences.Editor editor = preferences.edit();
        // Adds the given seconds to the stored total; a negative value lowers it.
        editor.putInt(TOTAL_SESSION_LENGTH_KEY, getTotalSessionLength() + seconds);
        editor.apply();
    }

    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN_KEY, "");
    }

    public void setDeviceToken(String deviceToken) {
        // The old token is moved to the previous-token slot only when one was stored and differs;
        // setting the same token again leaves the previous token unchanged.
        if (preferences.contains(DEVICE_TOKEN_KEY)) {
            String currentDeviceToken = getDeviceToken();
            if (!currentDeviceToken.equals(deviceToken)) {
                Logger.d("OlAndroidLibrary: Old registration Id is: " + currentDeviceToken);
                setPreviousDeviceToken(currentDeviceToken);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_TOKEN_KEY, deviceToken);
        editor.apply();
    }

    public String getPreviousDeviceToken() {
        return preferences.getString(PREV_DEVICE_TOKEN_KEY, "");
    }

    private void setPreviousDeviceToken(String previousDeviceToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREV_DEVICE_TOKEN_KEY, previousDeviceToken);
        editor.apply();
    }

    public Date getRichInboxSyncDate() {
        Date date = null;
        // Returns null until a sync date has been stored.
        if (!preferences.contains(RICH_SYNC_DATE_KEY)) {
            return null;
        } else {
            long lastSyncSecond = preferences.getLong(RICH_SYNC_DATE_KEY, 0);
            date = new Date(lastSyncSecond);
        }
        return date;
    }

    public void setRichInboxSyncDate(Date syncDate) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as epoch milliseconds from Date.getTime, which is what getRichInboxSyncDate
        // passes back to the Date constructor.
        editor.putLong(RICH_SYNC_DATE_KEY, syncDate.getTime());
        editor.apply();
    }

    public String getLibraryVersion() {
        // With a container stored, the result joins the base version, container name and container
        // SDK version, for example "1.3.20-c-2.0"; the stored container version is not included.
        return preferences.getString(CONTAINER_NAME, null) != null ? SDK_VERSION_NUMBER + "-" + preferences.getString(CONTAINER_NAME, null) + "-" + preferences.getString(CONTAINER_OL_SDK_VERSION, null) : SDK_VERSION_NUMBER;
    }

    public void setContainer(String containerOlSdkVersion, String containerName, String containerVersion) {
        // All three values go through one editor, so they are applied together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONTAINER_NAME, containerName);
        editor.putString(CONTAINER_VERSION, containerVersion);
        editor.putString(CONTAINER_OL_SDK_VERSION, containerOlSdkVersion);
        editor.apply();
    }

}
