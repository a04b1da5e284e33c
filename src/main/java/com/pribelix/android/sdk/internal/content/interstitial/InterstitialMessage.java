/*
 * Builds a record of an interstitial message from one JSON object, reading every field in the
 * constructor and exposing each through a getter. The message content arrives URI-encoded and is
 * itself JSON, so its HTML is pulled out by a second parse and decode.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data model describing an interstitial message parsed from a JSON object.
 */

public class InterstitialMessage {

    private String campaignToken;
    private String pushText;
    private String messageContent;              // The URI-decoded JSON string holding the message content.
    private String htmlContent;                 // The URI-decoded HTML taken from the message content.
    private String phash;
    private int templateId;
    private int splitId;
    private String trackingId;                  // Same value as the campaign token.
    private String appKey;
    private String sourceType;
    private int priority;

    /**
     * Every key is required: a missing key or an unconvertible value makes getString or getInt
     * throw JSONException, and no object is created.
     */
    public InterstitialMessage(JSONObject jsonObject) throws JSONException {

        this.campaignToken = jsonObject.getString("campaigntoken");
        this.pushText = jsonObject.getString("pushtext");
        // Uri.decode turns percent escapes back into characters, so "%3Cp%3E" becomes "<p>". The
        // decoded text must parse as a JSON object with an "html" key, or construction fails.
        this.messageContent = Uri.decode(jsonObject.getString("messagecontent"));
        // The html value is decoded a second time, after JSON parsing, so that HTML escaped inside
        // the content is recovered.
        this.htmlContent = Uri.decode(new JSONObject(this.messageContent).getString("html"));
        this.phash = jsonObject.getString("phash");
        this.templateId = jsonObject.getInt("templateid");
        this.splitId = jsonObject.getInt("splitid");
        this.trackingId = jsonObject.getString("campaigntoken");
        this.appKey = jsonObject.getString("appkey");
        this.sourceType = jsonObject.getString("source_type");
        this.priority = jsonObject.getInt("priority");
    }


    public String getCampaignToken() {
        return this.campaignToken;
    }

    public String getPushText() {
        return this.pushText;
    }

    public String getMessageContent() {
        return this.messageContent;
    }

    public String getPhash() {
        return this.phash;
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public int getSplitId() {
        return this.splitId;
    }

    public String getTrackingId() {
        return this.trackingId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getHtmlContent() {
        return this.htmlContent;
    }
}
