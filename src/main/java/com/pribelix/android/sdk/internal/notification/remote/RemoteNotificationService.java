package com.pribelix.android.sdk.internal.notification.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.OLSplitTestReturnObject;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends push registration, unregistration and split test requests to the PribeLix endpoints,
 * using the device token and phash held in the given Settings.
 */
public class RemoteNotificationService {
    private Settings settings;
    private HttpClient httpClient;

    public RemoteNotificationService(Settings settings, HttpClient httpClient) {
        this.settings = settings;
        this.httpClient = httpClient;
    }

    /**
     * Register with GCM server
     *
     * @param senderId              Sender ID
     * @param deviceRegistrationKvps (Optional) device registration key value pairs
     */
    public void registerDevice(final String senderId, final List<JSONObject> deviceRegistrationKvps) {
        final Context context = settings.getContext();
        // Registration only goes ahead when Play services report success; otherwise it only logs
        // an error and no token is requested.
        if (checkPlayServices(context)) {
            registerInBackground(senderId, deviceRegistrationKvps, context);
        } else {
            Logger.e("Google Play services is not installed and disabled on this device. Unable to register device with GCM.");
        }
    }

    /**
     * Register with a device token
     *
     * @param fcmToken registration token
     */
    public void registerDeviceForToken(String fcmToken) {
        registerDeviceForToken(fcmToken, null);
    }

    /**
     * Register with a device token
     * @param fcmToken registration token
     * @param deviceRegistrationKvps (Optional) device registration key value pairs
     */
    public void registerDeviceForToken(String fcmToken, final List<JSONObject> deviceRegistrationKvps) {
        registerDeviceWithTokenAndTags(fcmToken, deviceRegistrationKvps);
    }

    /**
     * Used to unregister the device from pushing notifications.
     * @param deviceToken token or NULL. If provided token will be used to unregister. If NULL, last registered token will be used.
     */
    public void unregisterUser(String deviceToken) {
        // A null token falls back to the stored token, which may itself be null if no registration
        // has happened yet.
        if (deviceToken == null) {
            deviceToken = settings.getDeviceToken();
        }
        Logger.d("OlAndroidLibrary: UnRegister User called");
        // The token is written back to settings before the previous token is read, so the payload
        // carries both the current and the earlier value.
        settings.setDeviceToken(deviceToken);
        String previousDeviceToken = settings.getPreviousDeviceToken();

        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        final JSONObject payload = payloadBuilder.constructUnRegisterPayloadObject(deviceToken, previousDeviceToken, settings.getPhash());
        // Failures of the post are only logged, so callers get no signal that unregistration did
        // not reach the server.
        try {
            httpClient.httpPost(PribelixEndpoints.pushUrl, payload);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: Exception Caught", e);
        }
    }

    /**
     * Split Test for Mobile Push Notification method
     *
     * @param notificationMsgText Push notification message
     * @param campaignToken service token
     * @param responseHandler OLAndroidAsyncResponseHandler to handle the response of the SplitTestNotification call.
     */
    public void splitTestNotification(final String notificationMsgText, String campaignToken, final OLAndroidAsyncResponseHandler responseHandler) {
        Logger.d("OlAndroidLibrary: SplitTestNotification Send");

        try {

            // Encode spaces as %20 instead of '+'.
            String sendingText = URLEncoder.encode(notificationMsgText, "UTF-8").replace("+","%20");

            JSONObject bodyContent = new JSONObject();
            bodyContent.put("pushtext", sendingText);
            bodyContent.put("campaigntoken", campaignToken);
            bodyContent.put("responsetype", "json");
            bodyContent.put("phash", settings.getPhash());
            bodyContent.put("trackingid", settings.getTrackingId());
            Logger.v("OlAndroidLibrary: SplitTestNotification content: " + bodyContent.toString());

            try {
                // Transport failures, error status codes and answers with no variant all fall back
                // to the caller's own text, so the handler always receives a result.
                httpClient.httpPost(PribelixEndpoints.mdnABTestingUrl, bodyContent, new HttpResponseHandler() {
                    @Override
                    public void onFailure(IOException e) {
                        Logger.w("OlAndroidLibrary: SplitTestNotification failure " + e);
                        showDefaultMessage();
                    }

                    @Override
                    public void onError(String responseData, int statusCode) {
                        Logger.w("OlAndroidLibrary: SplitTestNotification error code " + statusCode +", content: " + responseData);
                        showDefaultMessage();
                    }

                    private void showDefaultMessage() {
                        // Sending default message
                        OLSplitTestReturnObject obj = new OLSplitTestReturnObject(null, notificationMsgText, notificationMsgText);
                        responseHandler.onSuccess(obj);
                    }

                    @Override
                    public void onResponse(String responseData) {
                        Logger.d("OlAndroidLibrary: SplitTestNotification Success: " + responseData);
                        try {
                            JSONObject response = new JSONObject(responseData);

                            // An empty JSON object means no variant was chosen, and then the
                            // caller's own text is sent.
                            if (response.toString().equals("{}")) {
                                Logger.d("OlAndroidLibrary: SplitTestNotification did not return any results");
                                showDefaultMessage();
                            } else {
                                // A response missing any of the three keys throws JSONException,
                                // which is logged, and the caller's own text is sent.
                                OLSplitTestReturnObject obj = new OLSplitTestReturnObject(
                                        response.getString("phash"),
                                        response.getString("messagetext"),
                                        response.getString("messagecontent")
                                );
                                responseHandler.onSuccess(obj);
                            }
                        } catch (JSONException ex) {
                            Logger.e("OlAndroidLibrary: SplitTestNotification json error: " + ex.getMessage());
                            showDefaultMessage();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.e("OlAndroidLibrary: Exception generated while making SplitTestNotification call to Pribelix:" + e);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e("OlAndroidLibrary: UnsupportedEncodingException Exception in SplitTestNotification.");
        } catch (JSONException e) {
            Logger.e("OlAndroidLibrary: JSONException in SplitTestNotification.");
        }
    }

    /**
     * Check the device to make sure it has Google Play Services available.
     * @param context Context
     */
    private boolean checkPlayServices(Context context) {
        // Zero is the success result code of isGooglePlayServicesAvailable; any other code counts
        // as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * Registration with GCM servers.
     *
     * @param senderId              senderID
     * @param deviceRegistrationKvps (Optional) device registration key value pairs
     * @param context               Context
     */
    private void registerInBackground(final String senderId, final List<JSONObject> deviceRegistrationKvps, final Context context) {
        // Fetching the token blocks on network I/O, so it runs in doInBackground rather than on
        // the calling thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String registrationId = instanceID.getToken(senderId,"GCM");
                    msg = "Device registered with GCM, registration ID = " + registrationId;

                    // Sending added user attributes for registration
                    registerDeviceWithTokenAndTags(registrationId, deviceRegistrationKvps);
                } catch (IOException ex) {
                    // On IOException no registration is sent; the error only reaches the info log
                    // in onPostExecute.
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Logger.i("GCM Access token retrieved:" + msg);
            }
        };

        task.execute();
    }

    /**
     * Send device token to PribeLix.
     * @param registrationToken device Token
     * @param deviceRegistrationKvps (Optional) device registration key value pairs
     */
    private void registerDeviceWithTokenAndTags(String registrationToken, final List<JSONObject> deviceRegistrationKvps) {
        Logger.d("OlAndroidLibrary: Registering Device Token");
        // The new token is stored before the previous token is read, so the payload can pair the
        // two values.
        settings.setDeviceToken(registrationToken);
        String previousDeviceToken = settings.getPreviousDeviceToken();
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        final JSONObject payload = payloadBuilder.constructRegisterPayloadObject(
                registrationToken, previousDeviceToken, settings.getPhash(), deviceRegistrationKvps
        );
        try {
            httpClient.httpPost(PribelixEndpoints.pushUrl, payload);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: Fauled to register device. Exception Caught", e);
        }
    }




}
