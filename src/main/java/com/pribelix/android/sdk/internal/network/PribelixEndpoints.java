/*
 * Holds the service base URLs as public static strings and builds request URLs from them.
 * configureEndpoints must run before any builder method: until then every URL field is null. It
 * picks the staging or production host set from the app's package name, then may re-point every
 * field at a server named by a system property. The URL builders only concatenate a base field
 * with path segments and query parameters, so they reflect whatever the fields hold when they are
 * called.
 */
package com.pribelix.android.sdk.internal.network;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PribelixEndpoints is a class where all the API
 * endpoints are grouped*/
public class PribelixEndpoints {
    /**
     * Shared mutable state read by every builder below; each field is assigned only by the
     * configure methods, and a later configure call overwrites all sixteen.
     */
    public static String trackingIdUrl;
    public static String pushUrl;
    public static String mdnABTestingUrl;
    public static String feedUrl;
    public static String tagUrl;
    public static String tagTrackingUpdateUrl;
    public static String sessionStartUrl;
    public static String sessionEndUrl;
    public static String appEventUrl;
    public static String contentServiceUrl;
    public static String geoFenceUrl;
    public static String beaconContentUrl;
    public static String geoContentUrl;
    public static String interstitialUrl;
    public static String richInboxGetMessageUrl;
    public static String configServiceUrl;

    private static final String STAGING_DEV_APP_PACKAGE = "com.pribelix.devappstaging";
    private static final String STAGING_TEST_APP_PACKAGE = "com.pribelix.android.sdk.test.devappstaging";
    private static final String STAGING_RICH_CLASSIC = "com.pribelix.richclassicstaging";

    /**
     * Staging is chosen when the package name contains any of the three markers as a substring, so
     * an app whose package merely extends one of them also counts as staging.
     */
    private static boolean isRunningStaging(Context context) {
        return (context.getPackageName().contains(STAGING_DEV_APP_PACKAGE) ||
                context.getPackageName().contains(STAGING_TEST_APP_PACKAGE) ||
                (context.getPackageName().contains(STAGING_RICH_CLASSIC)));
    }

    /**
     * The server override is applied after the base URLs are assigned, because it rewrites their
     * current values; running it first would fail on null fields.
     */
    public static void configureEndpoints(Context context) {
        boolean isRunningStaging = PribelixEndpoints.isRunningStaging(context);

        if (isRunningStaging) {
            configureStagingEndpoints();
        } else {
            configureProductionEndpoints();
        }
        pointAtServerSetting();
    }

    /**
     * The pribelix.server setting points every endpoint at that server instead (a test's or a run's), the
     * endpoint's host kept as the first segment of its path.
     */
    private static void pointAtServerSetting() {
        // When the property is unset the configured hosts stay as they are.
        String server = System.getProperty("pribelix.server");
        if (server == null) {
            return;
        }
        // getFields returns only public fields, so the private package constants are left alone
        // and only the URL strings are rewritten.
        for (java.lang.reflect.Field field : PribelixEndpoints.class.getFields()) {
            try {
                if (field.getType() == String.class) {
                    field.set(null, server + "/" + ((String) field.get(null)).replaceFirst("^https?://", ""));
                }
            } catch (IllegalAccessException e) {
                // The fields are public, so access should not fail; if it does, the checked
                // exception is rethrown unchecked and aborts configuration.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Endpoints initializer for production.
     */
    private static void configureProductionEndpoints() {
        PribelixEndpoints.pushUrl = "https://ws.vendor.example/v1/device";
        PribelixEndpoints.mdnABTestingUrl = "https://mdn.vendor.example/message/analytics";
        PribelixEndpoints.feedUrl = "https://geo-feed.vendor.example/1.0/feed";
        PribelixEndpoints.tagUrl = "https://tags.vendor.example/api";
        PribelixEndpoints.tagTrackingUpdateUrl = "https://tags.vendor.example/api/trackingUpdate";
        PribelixEndpoints.sessionStartUrl = "https://api.vendor.example/0.8/session";
        PribelixEndpoints.sessionEndUrl = "https://api.vendor.example/0.8/session/end";
        PribelixEndpoints.appEventUrl = "https://api.vendor.example/0.8/register_app_event";
        PribelixEndpoints.trackingIdUrl = "https://api.vendor.example/0.8/session/tracking_id";
        PribelixEndpoints.geoFenceUrl = "https://geoconfig.vendor.example";
        PribelixEndpoints.contentServiceUrl = "https://content-webservice.vendor.example";
        PribelixEndpoints.beaconContentUrl = "https://beacon-content.vendor.example";
        PribelixEndpoints.geoContentUrl = "https://geo-content.vendor.example";
        PribelixEndpoints.interstitialUrl = "https://interstitial-content.vendor.example";
        PribelixEndpoints.richInboxGetMessageUrl = "https://rich.vendor.example";
        PribelixEndpoints.configServiceUrl = "https://config.vendor.example";
    }

    /**
     * Endpoints initializer for staging.
     */
    public static void configureStagingEndpoints() {
        PribelixEndpoints.pushUrl = "http://fwd.ws.stagevendor.example/v1/device";
        PribelixEndpoints.mdnABTestingUrl = "http://fwd.mdn.stagevendor.example/message/analytics";
        PribelixEndpoints.feedUrl = "http://fwd.feed.stagevendor.example/1.0/feed";
        PribelixEndpoints.tagUrl = "http://fwd.tags.stagevendor.example/api";
        PribelixEndpoints.tagTrackingUpdateUrl = "http://fwd.tags.stagevendor.example/api/trackingUpdate";
        PribelixEndpoints.sessionStartUrl = "http://fwd.api2.stagevendor.example/0.8/session";
        PribelixEndpoints.sessionEndUrl = "http://fwd.api2.stagevendor.example/0.8/session/end";
        PribelixEndpoints.appEventUrl = "http://fwd.api2.stagevendor.example/0.8/register_app_event";
        PribelixEndpoints.trackingIdUrl = "http://fwd.api2.stagevendor.example/0.8/session/tracking_id";
        PribelixEndpoints.geoFenceUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.contentServiceUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.beaconContentUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.geoContentUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.interstitialUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.richInboxGetMessageUrl = "http://fwd.mobile.stagevendor.example";
        PribelixEndpoints.configServiceUrl = "https://config-api.stagevendor.example/stage";
    }

    /**
     * Returns base/appKey/trackingId/interstitial/placement; trackingId and placement pass through
     * Uri.encode, while appKey is inserted unchanged.
     */
    public static String getInterstitialUrl(String appKey, String trackingId, String placement) throws UnsupportedEncodingException {
        return PribelixEndpoints.interstitialUrl + "/" + appKey + "/" + Uri.encode(trackingId, "UTF-8") + "/interstitial/" + Uri.encode(placement, "UTF-8");
    }

    public static String deleteTagUrl(String appKey, String trackingId) {
        StringBuilder sb = new StringBuilder();

        sb.append(PribelixEndpoints.tagUrl);
        sb.append("/");
        sb.append("apps");
        sb.append("/");
        sb.append(appKey);
        sb.append("/");
        sb.append("tracking");
        sb.append("/");
        sb.append(trackingId);
        sb.append("/");
        sb.append("tag");
        sb.append("/");
        // Wildcard selecting all tags
        sb.append("*");

        return sb.toString();
    }

    /**
     * Same path as deleteTagUrl, with the given tag name as the last segment instead of the
     * wildcard; appKey and trackingId are also appended without encoding.
     */
    public static String getTagUrl(String appKey, String trackingId, String tagName) {
        StringBuilder sb = new StringBuilder();
        sb.append(PribelixEndpoints.tagUrl);
        sb.append("/");
        sb.append("apps");
        sb.append("/");
        sb.append(appKey);
        sb.append("/");
        sb.append("tracking");
        sb.append("/");
        sb.append(trackingId);
        sb.append("/");
        sb.append("tag");
        sb.append("/");
        // The caller passes the tag name already percent-encoded, so "/" or "?" in it stay in the segment.
        sb.append(tagName);

        return sb.toString();
    }

    /**
     * trackingId is form-encoded with URLEncoder, so a space becomes "+". Example: latitude 52.5,
     * longitude 13.4, limit 20 and accuracy 15.0 give
     * "?latitude=52.5&longitude=13.4&max=20&acc=15.0". Double.toString switches to exponent form
     * for magnitudes below 0.001, so a coordinate such as 0.0001 is sent as "1.0E-4".
     */
    public static String getGeoFenceUrl(String appKey, String trackingId, Location location, int limit) throws UnsupportedEncodingException {
        String endpoint =
                geoFenceUrl +
                        "/" +
                        appKey +
                        "/" +
                        URLEncoder.encode(trackingId, "UTF-8") +
                        "/geo/regions" +
                        "?" +
                        "latitude" +
                        "=" +
                        Double.toString(location.getLatitude()) +
                        "&" +
                        "longitude" +
                        "=" +
                        Double.toString(location.getLongitude()) +
                        "&" +
                        "max" +
                        "=" +
                        Integer.toString(limit) +
                        "&" +
                        "acc" +
                        "=" +
                        location.getAccuracy();

        return endpoint;
    }

    /**
     * Returns base/appKey/encodedTrackingId/geo, with no query part.
     */
    public static String getGeoContentUrl(String appKey, String trackingId) throws UnsupportedEncodingException {
        String endpoint =
                geoContentUrl +
                        "/" +
                        appKey +
                        "/" +
                        URLEncoder.encode(trackingId, "UTF-8") +
                        "/geo";
        return endpoint;
    }

    /**
     * Message URL for one inbox entry: the mailbox path from the two-argument overload followed by
     * "/messages/" and the numeric id, e.g. id 42 gives ".../rich/mailbox/messages/42".
     */
    public static String getRichInboxGetMessageUrl(long notificationId, String appKey, String trackingId) throws UnsupportedEncodingException {
        String endpoint =
                richInboxGetMessageUrl +
                        "/" +
                        appKey +
                        "/" +
                        URLEncoder.encode(trackingId, "UTF-8") +
                        "/rich/mailbox/messages" +
                        "/" +
                        notificationId;
        return endpoint;
    }

    /**
     * Mailbox URL without a message id; shares the base field and the tracking-id encoding with
     * the overload above.
     */
    public static String getRichInboxGetMessageUrl(String appKey, String trackingId) throws UnsupportedEncodingException {
        String endpoint =
                richInboxGetMessageUrl +
                        "/" +
                        appKey +
                        "/" +
                        URLEncoder.encode(trackingId, "UTF-8") +
                        "/rich/mailbox";
        return endpoint;
    }
}
