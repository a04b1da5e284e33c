/*
 * Talks to the rich-inbox endpoints for one app key and subscriber id. Two methods send a PUT with
 * a single boolean flag to mark a message deleted or read. One method pages through the inbox
 * state, and another fetches a single message. The inbox fetch sends the last known state hash and
 * calls itself with the hash the server returns while the server says synchronisation is
 * unfinished, merging each page into one caller-owned list that is reported once at the end. Every
 * call shares the HTTP client, payload builder and settings passed to the constructor, and results
 * arrive only through callbacks.
 */
package com.pribelix.android.sdk.internal.content.rich;

import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.rich.RichMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichMessageService {

    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    private Settings settings;

    public RichMessageService(HttpClient httpClient,
                              PayloadBuilder payloadBuilder,
                              Settings settings) {

        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
        this.settings = settings;
    }


    /**
     * Marks the message deleted on the server by a PUT of {"deleted": true} to the message URL.
     * Nothing reports the outcome to the caller, and JSON or encoding errors are only logged.
     */
    public void deleteMessage(long messageId, String subId) {
        try
        {
            String url = PribelixEndpoints.getRichInboxGetMessageUrl(messageId, settings.getAppKey(), subId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deleted", true);

            httpClient.httpPut(url, jsonObject);
        }
        catch (JSONException e)
        {
            Logger.e("OLRichLibrary: JSON Error in DeleteMessage: " + e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.e("OLRichLibrary: Encoding Error in DeleteMessage: " + e);
        }
    }

    /**
     * Uses the same message URL and PUT as deleteMessage but sends {"read": true}. A failure to
     * build the URL or body is only logged.
     */
    public void updateMessageReadStatus(long messageId, String subId) {
        try
        {
            //update message on server side
            String url = PribelixEndpoints.getRichInboxGetMessageUrl(messageId, settings.getAppKey(), subId);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("read", true);
            httpClient.httpPut(url, jsonObject);
        }
        catch (JSONException e)
        {
            Logger.e("OLRichLibrary: JSON Error in UpdateMessageRead: " + e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.e("OLRichLibrary: Encoding Error in UpdateMessageRead: " + e);
        }
    }

    /**
     * tableHash is the last known state hash, and count is the number of pages already fetched in
     * this chain. messages is the accumulator that each page is merged into in place, so the
     * caller's list ends up holding the combined result. responseHandler may be null, and every
     * callback checks it before use.
     */
    public void richInboxGetState(String tableHash, int count, ArrayList<JSONObject> messages, String subId, GetMessagesResponseHandler responseHandler) {
        try {

            String url = PribelixEndpoints.getRichInboxGetMessageUrl(settings.getAppKey(), subId);

            // The query holds the state hash plus whatever insertAppKeyAndTrackingId and
            // insertTimezone add.
            Map<Object, Object> parameters = new HashMap<>();
            parameters.put("stateHash", tableHash);
            payloadBuilder.insertAppKeyAndTrackingId(parameters);
            payloadBuilder.insertTimezone(parameters);

            httpClient.httpGet(url, parameters, new HttpResponseHandler() {
                @Override
                public void onFailure(IOException e) {
                    Logger.e("OLRichLibrary: GetState Failure " + e + ": " + e);
                    if(responseHandler != null){
                        responseHandler.onFailure("Failure occurred when fetching rich messages. Error: "+e.getMessage());
                    }
                }

                @Override
                public void onError(String responseData, int statusCode) {
                    // A 304 means the sent state hash is current. It counts as success and the
                    // handler gets null instead of the list, so callers must tell null (nothing
                    // new) apart from an empty list.
                    if (statusCode == 304) {
                        Logger.d("No new rich content from server");
                        if(responseHandler != null){
                            responseHandler.onSuccess(null);
                        }
                    } else {
                        Logger.e("OLRichLibrary: GetState Error, code: " + statusCode + ", data: " + responseData);
                        if(responseHandler != null) {
                            responseHandler.onFailure("Error occurred while fetching rich messages. HTTP error code: "+statusCode+", response: "+responseData);
                        }
                    }
                }

                @Override
                public void onResponse(String responseData) {
                        Logger.d("OLRichLibrary: GetState Success: " + responseData);

                        try
                        {
                            JSONObject response = new JSONObject(responseData);
                            Logger.d("OLRichLibrary: Response String: " + response.getJSONArray("notification"));

                            JSONArray array = response.getJSONArray("notification");
                            Logger.d("OLRichLibrary: Array Length: " + array.length());

                            // A missing state_hash keeps the hash just sent. A missing
                            // synchronisation_complete counts as true, so a response without the
                            // flag ends the chain.
                            String newStateHash = response.optString("state_hash", tableHash);
                            boolean syncComplete = response.optBoolean("synchronisation_complete", true);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // The comparator reports a match (0) only when both objects have
                                // the same "id". optLong reads a missing id as 0, so two id-less
                                // objects also match. A message already in the list, whether from
                                // an earlier page or from the caller, is not added again.
                                boolean messageInList = Utils.collectionContains(messages, obj, new Comparator<JSONObject>() {
                                    @Override
                                    public int compare(JSONObject lhs, JSONObject rhs) {
                                        return lhs.optLong("id") == rhs.optLong("id") ? 0 : -1;
                                    }
                                });

                                if (!messageInList)
                                {
                                    messages.add(obj);
                                }
                            }

                            // Requests the next page with the new hash until the server reports
                            // completion or count passes 20. A call with count 20 still recurses
                            // with 21, and that call stops. Only the last call in the chain
                            // invokes onSuccess, with the list filled by all pages.
                            if (!syncComplete && count <= 20) {
                                richInboxGetState(newStateHash, count + 1, messages, subId, responseHandler);
                            } else {

                                if(responseHandler != null){
                                    responseHandler.onSuccess(messages);
                                }
                            }
                        }
                        catch (JSONException ex)
                        {
                            // A malformed body or a missing "notification" array is reported as a failure.
                            Logger.d("OLRichLibrary: GetState Success JSON Error: " + ex);
                            if(responseHandler != null){
                                responseHandler.onFailure("Malformed rich messages response: " + ex.getMessage());
                            }
                        }
                    }


            });
        } catch(UnsupportedEncodingException ex){
            // URL encoding failed before any request was sent, and the handler is not called on
            // this path.
            Logger.w("OLRichLibrary: GetState UnsupportedEncodingException: "+ex);
        }
    }


    /**
     * Fetches one message by id and hands a RichMessage to responseHandler. The handler must be
     * non-null because every path calls it without a check. Every error path, URL encoding
     * included, ends in onFail.
     */
    public void richMessageGet(long messageId, final long messageDate, String subId, final RichReturnMessage responseHandler) {
        String richMessageGetUrl;
        try{
            richMessageGetUrl = PribelixEndpoints.getRichInboxGetMessageUrl(messageId, settings.getAppKey(), subId);
        } catch(UnsupportedEncodingException exception){
            Logger.e("Could not encode tracking id:"+exception);
            responseHandler.onFail();
            return;
        }

        httpClient.httpGet(richMessageGetUrl, new HttpJSONResponseHandler() {
            @Override
            public void onJsonException(JSONException exception) {
                Logger.w("OLRichLibrary: Rich message get JSONException: "+exception);
                responseHandler.onFail();
            }

            @Override
            public void onFailure(IOException exception) {
                Logger.e("OLRichLibrary: Get Rich Message Error: "+exception);
                responseHandler.onFail();
            }

            @Override
            public void onError(String errorString, int statusCode) {
                Logger.e("OLRichLibrary: Get Rich Message Error, code:"+statusCode+": data: "+errorString);
                responseHandler.onFail();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.d("OLRichLibrary: GetOne Success: "+jsonObject);

                try
                {
                    RichMessage temp = new RichMessage(jsonObject);
                    //store the known creation date in the response
                    if(messageDate > 0)
                    {
                        // Only a positive messageDate overwrites the created field; 0 or less
                        // leaves the server's value as it came.
                        jsonObject.put("created", messageDate);
                    }
                    responseHandler.onSuccess(temp);
                }
                catch (JSONException ex)
                {
                    Logger.e("Json error in parsing rich message content response", ex);
                    responseHandler.onFail();
                }
            }
        });
    }
}
