/*
 * Sends tag requests for the current tracking id to the Pribelix endpoints through the shared
 * HttpClient: it reads one tag value, deletes all tags, or posts one or many tag values. Each call
 * builds its URL or JSON payload from Settings (app key, tracking id, phash) and hands it to
 * HttpClient. Exceptions thrown inside the try blocks are logged, not rethrown. Only getTagValue
 * reports a result to its caller, by passing the response's "value" string to the given handler;
 * the other calls do not observe the server's reply.
 */
package com.pribelix.android.sdk.internal.tracking.tag;

import android.net.Uri;

import com.pribelix.android.sdk.OLAndroidAsyncResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagService {

    /**
     * Set once in the constructor and shared by every request; Settings supplies the app key,
     * tracking id and phash read on each call.
     */
    private Settings settings;
    private HttpClient httpClient;
    private SessionService sessionService;

    public TagService(Settings settings, HttpClient httpClient, SessionService sessionService) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.sessionService = sessionService;
    }

    /* --------------------------------------------------------------------------------------------
     * GET
     * --------------------------------------------------------------------------------------------
     */

    public void getTagValue(String tagName, final OLAndroidAsyncResponseHandler responseHandler) {
        Logger.d("OlAndroidLibrary: Get TagValue");

        try {
            // The tag name becomes part of the URL path, so it is percent-encoded first; for
            // example "high score" becomes "high%20score".
            String encodedTagName =  Uri.encode(tagName);
            String url = PribelixEndpoints.getTagUrl(settings.getAppKey(), settings.getTrackingId(), encodedTagName);

            // Of the three outcomes, only onResponse reaches the caller's handler; network
            // failures and error status codes are just logged, and the handler is never called for
            // them.
            httpClient.httpGet(url, new HttpResponseHandler() {
                @Override
                public void onFailure(IOException ex) {
                    Logger.e("OlAndroidLibrary: Get TagValue failure: " + ex.getMessage());
                }

                @Override
                public void onError(String response, int statusCode) {
                    Logger.e("OlAndroidLibrary: Get TagValue error code: " + statusCode + ", response: " + response);

                }

                @Override
                public void onResponse(String response) {
                    try {
                        // The body must be a JSON object with a string "value"; for a body of
                        // {"value":"gold"}, the handler gets onSuccess("gold").
                        JSONObject responseJson = new JSONObject(response);
                        responseHandler.onSuccess(responseJson.getString("value"));
                    } catch (JSONException ex) {
                        Logger.e("OlAndroidLibrary: Get TagValue json error: " + ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: Exception generated while making Get TagValue call to Pribelix.");
        }
    }

    /* --------------------------------------------------------------------------------------------
     * DELETE
     * --------------------------------------------------------------------------------------------
     */

    public void deleteTagAll() {
        Logger.d("OlAndroidLibrary: Get deleteAllTags");

        try {
            String url = PribelixEndpoints.deleteTagUrl(settings.getAppKey(), settings.getTrackingId());
            Logger.v("OlAndroidLibrary: deleteAllTags URL " + url);
            // No response handler is passed, so the outcome of the delete is not seen here.
            httpClient.httpDelete(url);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: Exception generated while making deleteAllTags call to Pribelix.");
        }
    }

    /* --------------------------------------------------------------------------------------------
     * POST
     * --------------------------------------------------------------------------------------------
     */

    public void setTagValue(String tagName, String tagValue, TagType type) {

        // The payload is built before the try block, so exceptions from building it, or from
        // type.toString() when type is null, go to the caller instead of being logged.
        PayloadBuilder payloadBuilder = new PayloadBuilder(this.settings);

        // Render the payload into the POST body
        final JSONObject payload = payloadBuilder.constructSetTagPayloadObject(tagName, tagValue, type.toString(), settings.getPhash());
        try {
            // This uses the same update endpoint as batchSetTag; only the payload shape differs.
            httpClient.httpPostWithPayload(PribelixEndpoints.tagTrackingUpdateUrl, payload);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        } //catch
    }

    public void batchSetTag(List<JSONObject> listOfTags) {

        // The list is passed to PayloadBuilder as it is; this method does not check or change its
        // entries.
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);

        // Render the payload into the POST body
        JSONObject payload = payloadBuilder.constructBatchSetTagPayloadObject(listOfTags, settings.getPhash());

        try {
            // The batch is sent in one POST to the same endpoint that single tag updates use.
            String url = PribelixEndpoints.tagTrackingUpdateUrl;

            httpClient.httpPostWithPayload(url, payload);
        } catch (Exception e) {
            Logger.e("OlAndroidLibrary: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        } //catch

    } // batchSetTag
}
