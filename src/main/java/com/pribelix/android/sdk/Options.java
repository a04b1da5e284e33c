package com.pribelix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.ColorInt;

import java.util.List;

import org.json.JSONObject;

/**
 * Initialisation settings read once by OlAndroidLibrary.init. Changing a field after init has no
 * effect until init runs again.
 */
public class Options {
    /**
     * The app key is a compulsory parameter for initialisation.
     */
    public String appKey;
    public String portfolioAppKey;
    public String trackingId;
    public String portfolioTrackingId;
    /**
     * Push registration is attempted only when this is non-empty and quick launch is off.
     */
    public String gcmSenderId;

    /**
     * When true, init skips the lifecycle callbacks, and the app must call registerResume and
     * registerPause itself.
     */
    public boolean disableAutoActivityTracking = false;
    /**
     * The appOpenInterstitialIntent is an optional parameter, this should be set the intent that you would normally use to launch the activity you
     * wish to display as an interstitial on app open
     */
    public Intent appOpenInterstitialIntent = null;
    /**
     * @deprecated
     */
    @Deprecated
    public boolean locationUpdatesEnabled;

    public List<JSONObject> registrationTags;

    //The app icon, by default the application icon is used if this is not set
    public int appIcon=-1;
    /**
     * The value -1 means unset. A positive silhouette replaces appIcon only on API 21 and above.
     */
    public int appIconSilhouette=-1;
    @ColorInt
    public int appIconBackgroundColor=-1;
    //If a custom activity is selected then this will override the default
    public Class<? extends Activity> notificationActivity = null;
}
