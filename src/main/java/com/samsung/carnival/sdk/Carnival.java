package com.samsung.carnival.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.carnival.sdk.entities.UnclaimedVirtualPrize;
import com.samsung.carnival.sdk.http.ResponseError;

import java.util.List;

public class Carnival {

    /**
     * Stays null until a CarnivalApiClient is constructed, so getEnvironment callers dereference
     * null before that point.
     */
    private static Environment environment = Environment.LIVE;

    public enum PopupSize {
        SMALL,
        NORMAL,
        BIG
    }

    /**
     * Each environment pairs the SDK base URL with the package name of the matching Carnival
     * application build.
     */
    public enum Environment {
        EVALUATION("http://evaluation.sdk-host.example:13724/sdk/", "com.samsung.carnival.evaluation"),
        QA("http://qa.sdk-host.example:13724/sdk/", "com.samsung.carnival.qa"),
        STAGING("http://staging.sdk-host.example:13724/sdk/", "com.samsung.carnival.sso"),
        LIVE("https://live.sdk-host.example/sdk/", "com.samsung.carnival") ;

        /**
         * The URL ends with a slash because request paths are appended to it without a separator.
         */
        private final String mUrl, mAppPackageName;

        Environment(String url, String appPackageName) {
            mUrl = url;
            mAppPackageName = appPackageName;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getAppPackageName() {
            return mAppPackageName;
        }
    };

    /**
     * Generic exception class for errors specific to the Carnival SDK.
     */
    public static class CarnivalException extends Exception {
        public CarnivalException() {
            super();
        }

        public CarnivalException(String detail) {
            super(detail);
        }

        public CarnivalException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Wraps an underlying exception so callers can treat it as a CarnivalException.
     */
    public static class InternalException extends CarnivalException {
        public InternalException(Exception e) {
            super(e);
        }
    }

    /**
     * This exception class is used for authentication-related exceptions.
     */
    public static class AuthException extends CarnivalException {
        /**
         * The constructor is package-private, so only SDK code can raise this.
         */
        AuthException(String s) {
            super(s);
        }
    }

    /**
     * This exception class is used for Carnival-specific authentication-related exceptions.
     */
    public static class CarnivalAuthException extends AuthException {
        CarnivalAuthException(String detail) {
            super(detail);
        }
    }

    /**
     * This exception class is used for Samsung-specific authentication-related exceptions.
     */
    public static class SamsungAuthException extends AuthException {
        SamsungAuthException(String detail) {
            super(detail);
        }
    }

    /**
     * This exception class is used to report an error for carnival communication.
     */
    public static class SdkAccessException extends CarnivalException {
        SdkAccessException(String detail) {
            super(detail);
        }
    }

    /**
     * This exception class is used to report an error for enabling carnival communication that is specific to the user device.
     */
    public static class InvalidDeviceSdkAccessException extends SdkAccessException {
        /**
         * Used when the device cannot perform Samsung SSO.
         */
        InvalidDeviceSdkAccessException() {
            this("SDK is unable on this device.");
        }
        InvalidDeviceSdkAccessException(String detail) {
            super(detail);
        }
    }

    /**
     * This exception class is used to specifically report an invalid activity completion error.
     */
    public static class InvalidActivityCompletionError extends CarnivalException {
        public InvalidActivityCompletionError(String detail) {
            super(detail);
        }
    }

    /**
     * A callback interface that is used to report the completion of an action where an entity is
     * expected to be returned.
     */
    public interface Callback<T> {
        /**
         * This method is called upon completion of the request and will return an Entity which is
         * dependent on the requested API.
         *
         * @param result Entity result of the completed action.
         * @param e ResponseError representing the error in the event an error occurs
         */
        public void onComplete(T result, ResponseError e);
    }

    /**
     * Lets the API client react to a result for popups and state before the public callback runs.
     */
    interface InternalCallback<T> {
        public void onSuccess(T entity);
        public void onFailure(ResponseError e);
    }

    /**
     * A callback interface that is used in the result of connecting to the Carnival SDK.
     */
    public interface ConnectionCallback {
        /**
         * This method is called upon a successful connection and will include a welcome message
         * and a list of any unclaimed virtual prize. This call will occur when connect is called
         * if there is a valid session or when the user logs into Samsung and then logs into
         * Carnival.
         *
         * @param welcomeMessage String that should be displayed to the user.
         * @param unclaimedVirtualPrizes List of unclaimed virtual prizes that should be displayed
         *                               to the user.
         * @param e ResponseError in the case that there was an error in connecting. If the
         *          welcome message and list of unclaimed virtual prizes are null, then an
         *          error will be passed and user cannot be connected
         */
        public void onComplete(String welcomeMessage, List<UnclaimedVirtualPrize> unclaimedVirtualPrizes, ResponseError e);
    }

    /**
     * Returns the current environment for the Carnival SDK
     * @return Environment enum indicating the current environment for the Carnival SDK
     */
    static Environment getEnvironment() {
        // LIVE until a client sets its own.
        return environment;
    }

    /**
     * A method to determine if the Carnival application is installed on the device
     * @param context Context for checking for the installation of the Carnival application
     * @return Boolean value indicating whether or not the Carnival application is installed on the
     *         device
     */
    public static boolean isInstalled(Context context) {
        // A missing package is reported through NameNotFoundException, which maps to false; any
        // other failure propagates.
        try {
            context.getPackageManager().getPackageInfo(getEnvironment().getAppPackageName(), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Process-wide state: the most recently constructed client decides the environment for every
     * static helper.
     */
    static void setEnvironment(Environment environment) {
        Carnival.environment = environment;
    }

    /**
     * This method will launch the Carnival application if it is installed or redirect the user to
     * download the application if it isn't installed.
     * @param context Context for launching the Carnival application
     */
    public static void tryToLaunch(Context context) {
        // The launch intent is taken from the package manager, so it depends on the installed app
        // declaring a launcher activity.
        if(isInstalled(context)) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(getEnvironment().getAppPackageName()));
        } else {
            // Falls back to the store listing for the environment's package name; NEW_TASK is
            // needed when the context is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + getEnvironment().getAppPackageName()));
            context.startActivity(intent);
        }
    }

}
