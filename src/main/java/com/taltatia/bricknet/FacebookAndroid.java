/*
 * Static bridge between Facebook SDK login and the native game: it sets up the SDK for the
 * activity, starts logins, and forwards the current token, user id and seconds to expiry to native
 * code. onCreate must run first, since it stores the activity and creates the callback manager
 * used by onActivityResult and by the login callback. Session info and login results reach native
 * code only after Initialize has set s_initialised, and each native call is made under the native
 * library's sync object. Token changes seen by the login callback or the token tracker update the
 * shared static fields before they are reported.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltatia.mortar.KeyStore;
import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FacebookAndroid {
    /**
     * Set by Initialize and never cleared; until then session info and login results are dropped.
     */
    private static boolean s_initialised;

    private static Activity s_activity;
    private static CallbackManager s_callbackManager;
    private static AccessTokenTracker s_accessTokenTracker;
    private static ProfileTracker s_profileTracker;
    private static String s_accessToken;
    /**
     * Seconds to expiry as a decimal string, or null when no one is logged in.
     */
    private static String s_expiresIn;
    private static String s_userId;

    public static void ClearCache() {
        LoginManager.getInstance().logOut();
    }

    public static void Destroy() {
        s_callbackManager = null;
        if (s_accessTokenTracker != null) {
            s_accessTokenTracker.stopTracking();
        }
        if (s_profileTracker != null) {
            s_profileTracker.stopTracking();
        }
    }

    public static Activity GetActivity() {
        return s_activity;
    }

    public static CallbackManager GetCallbackManager() {
        return s_callbackManager;
    }

    public static void GotCurrentSessionInfo(String userId, String accessToken, String expiresIn) {
        if (!s_initialised) {
            return;
        }
        synchronized (NativeGameLib.GetSyncObj()) {
            GotCurrentSessionInfoNative(userId, accessToken, expiresIn);
        }
    }

    private static native void GotCurrentSessionInfoNative(String userId, String accessToken, String expiresIn);

    public static void Initialize() {
        s_initialised = true;
        RequestCurrentSessionInfo();
    }

    /**
     * Logs out first so each login starts fresh; public_profile is always requested and
     * user_friends only when the flag is set, all as read permissions. The result comes back
     * through the callback registered in onCreate.
     */
    public static void Login(boolean publishPermissions) {
        ClearCache();

        List<String> permissions = new ArrayList<String>();
        permissions.add("public_profile");
        if (publishPermissions) {
            permissions.add("user_friends");
        }
        LoginManager.getInstance().logInWithReadPermissions(
                s_activity,
                permissions);
    }

    public static void LoginFinished(String message) {
        if (!s_initialised) {
            return;
        }
        synchronized (NativeGameLib.GetSyncObj()) {
            LoginFinishedNative(message);
        }
    }

    private static native void LoginFinishedNative(String message);

    /**
     * The refresh is started on the UI thread; a changed token arrives through the access token
     * tracker.
     */
    public static void RenewToken() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken.refreshCurrentAccessTokenAsync();
            }
        });
    }

    /**
     * Reports the SDK's current token straight away, or three nulls when no one is logged in.
     */
    public static void RequestCurrentSessionInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            s_accessToken = accessToken.getToken();
            // Millisecond difference divided by 1000 and cast to int: a token expiring 90,500 ms
            // from now gives "90"; an expired token gives a negative count.
            int secondsToExpire = (int) ((accessToken.getExpires().getTime() - new Date().getTime()) / 1000);
            s_expiresIn = "" + secondsToExpire;
            s_userId = accessToken.getUserId();
            GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);
        } else {
            // Still report the session info when no user is logged in
            GotCurrentSessionInfo(null, null, null);
        }
    }

    /**
     * Forwards activity results to the callback manager so the SDK can finish a login; onCreate
     * must have created it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        s_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity) {
        s_activity = activity;
        // Skipped once a callback manager exists, so a later onCreate only swaps the activity;
        // Destroy clears the manager, letting the next onCreate set the SDK up again.
        if (s_activity != null && s_callbackManager == null) {
            Log.i("Provider Facebook", "Facebook SDK version: " + FacebookSdk.getSdkVersion());

            String ccpaRestricted = KeyStore.GetValue("CcpaRestricted");
            // A missing or empty value counts as "false"; any value other than "true" leaves the
            // restriction off.
            if (ccpaRestricted.equals(""))
                ccpaRestricted = "false";

            Log.i("Provider Facebook", "Facebook SDK CCPA restriction: " + ccpaRestricted);
            SetCcpaRestriction(ccpaRestricted.equals("true"));

            FacebookSdk.sdkInitialize(s_activity.getApplicationContext());

            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            s_callbackManager = CallbackManager.Factory.create();

            // Each outcome ends in LoginFinished: null on success, after the session info is sent,
            // or a message on cancel, error or a missing result or token.
            LoginManager.getInstance().registerCallback(
                    s_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onCancel() {
                            LoginFinished("user cancelled");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            LoginFinished(error.toString());
                        }

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (loginResult == null) {
                                LoginFinished("LoginResult null in facebook sdk response");
                                return;
                            }
                            AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken == null) {
                                LoginFinished("AccessToken null in facebook sdk response");
                                return;
                            }
                            s_accessToken = accessToken.getToken();
                            int secondsToExpire = (int) ((accessToken.getExpires().getTime() - new Date().getTime()) / 1000);
                            s_expiresIn = "" + secondsToExpire;
                            s_userId = accessToken.getUserId();
                            GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);
                            LoginFinished(null);
                        }
                    });

            // Created after sdkInitialize; it reports each token change, sending three nulls when
            // the token is removed.
            s_accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                    if (newAccessToken != null) {
                        s_accessToken = newAccessToken.getToken();
                        int secondsToExpire = (int) ((newAccessToken.getExpires().getTime() - new Date().getTime()) / 1000);
                        s_expiresIn = "" + secondsToExpire;
                        s_userId = newAccessToken.getUserId();
                    } else {
                        s_accessToken = null;
                        s_expiresIn = null;
                        s_userId = null;
                    }
                    GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);
                }
            };
        }
    }

    public static void onDestroy() {
        Destroy();
    }

    /**
     * Restricted mode passes the "LDU" option with the two numbers shown; otherwise an empty
     * option list is set.
     */
    public static void SetCcpaRestriction(boolean ccpaRestricted) {
        if (ccpaRestricted) {
            FacebookSdk.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        } else {
            FacebookSdk.setDataProcessingOptions(new String[]{});
        }
    }

    public static void setActivity(Activity activity) { s_activity = activity; }
}
