/*
 * Holds one rich message, a card with a subject, HTML body, a call-to-action button, colours,
 * times, a read flag and optional metadata. It can be built three ways: from locally stored values
 * (times in whole seconds), from the server's JSON object, or from a Parcel. All three leave times
 * in milliseconds and colours starting with "#". writeToParcel and the private Parcel constructor
 * must handle the fields in exactly the same order, because a Parcel is read back in the order it
 * was written.
 */
package com.pribelix.android.sdk.rich;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMessage implements Parcelable {

    // Non API fields
    private int localDbId; // -1 indicates the message is not stored in the local database

    // Api field
    private String subjectLine;
    private String contentHtml;
    private String ctaButtonText;
    private String ctaButtonUrl;
    private String cardImageUrl;
    private String cardBackgroundColour;
    private String cardForegroundColour;
    private long expiry;
    private long createdAt;
    private boolean readStatus;
    private long messageId;
    private String phash;
    private JSONObject metadata;

    /**
     * readStatus, expiry and createdAt arrive as ints, as stored locally; any nonzero readStatus
     * means read.
     */
    public RichMessage(int localDbId, String subjectLine, String contentHtml, String ctaButtonText, String ctaButtonUrl,
                       String cardImageUrl, String cardBackgroundColour, String cardForegroundColour,
                       long messageId, String phash, int readStatus, int expiry, int createdAt, JSONObject metadata) {
        this.localDbId = localDbId;
        this.subjectLine = subjectLine;
        this.contentHtml = contentHtml;
        this.ctaButtonText = ctaButtonText;
        this.ctaButtonUrl = ctaButtonUrl;
        this.cardImageUrl = cardImageUrl;
        this.cardBackgroundColour = cardBackgroundColour;
        this.cardForegroundColour = cardForegroundColour;
        this.messageId = messageId;
        this.phash = phash;
        this.readStatus = readStatus != 0;
        // The 1000L makes the multiply happen in long arithmetic; with plain ints, anything above
        // 2,147,483 seconds would overflow. For example, 90 seconds becomes 90000 ms.
        this.expiry = expiry * 1000L; // stored as seconds, multiply by 1000 to get millisecs
        this.createdAt = createdAt * 1000L; // stored as seconds, mutiply by 1000 to get millisecs
        this.metadata = metadata;
    }

    /**
     * The keys sline, content, blbl, burl, id, phash, end and created are required; if any is
     * missing, a JSONException goes to the caller. card_url, bg_color, fg_color, read and
     * meta_data are optional.
     */
    public RichMessage(JSONObject object) throws JSONException {
        // Set the local id to an -1, a invalid value, to indicate this object is not stored yet
        localDbId = -1;

        subjectLine = object.getString("sline");

        // Decode HTML from endpoint
        String encodedHtml = object.getString("content");
        // The server sends the HTML percent-encoded; for example "%3Cb%3EHi%3C%2Fb%3E" decodes to
        // "<b>Hi</b>".
        String decodedHtml = Uri.decode(encodedHtml);
        contentHtml = decodedHtml;

        ctaButtonText = object.getString("blbl");
        ctaButtonUrl  = object.getString("burl");

        if (object.has("card_url")) {
            cardImageUrl = object.getString("card_url");
        } else {
            cardImageUrl = "";
        }

        if (object.has("bg_color")) {
            // Colours from the server may come without the leading "#", so they are normalised by
            // getSafeColour.
            cardBackgroundColour = getSafeColour(object, "bg_color");
        } else {
            cardBackgroundColour = "#FFFFFF"; // Set Default of white
        }

        if (object.has("fg_color")) {
            cardForegroundColour = getSafeColour(object, "fg_color");
        } else {
            cardForegroundColour = "#000000"; // Set Default of black
        }

        messageId = object.getLong("id");
        phash     = object.getString("phash");

        // A missing "read" counts as unread, 0 is unread, and any other integer such as 2 counts
        // as read.
        if (!object.has("read") || object.getInt("read") == 0) {
            readStatus = false;
        } else {
            readStatus = true;
        }

        // end and created are in seconds and are read as longs, so the multiply cannot overflow
        // int; 120 becomes 120000 ms.
        expiry = object.getLong("end") * 1000;
        createdAt = object.getLong("created") * 1000;

        // optJSONObject gives null when "meta_data" is absent or is not a JSON object, so metadata
        // may be null.
        metadata = object.optJSONObject("meta_data");
    }

    /**
     * Adds "#" only when the value does not already start with it: "FF0000" becomes "#FF0000", and
     * "#00FF00" stays as it is.
     */
    private String getSafeColour(JSONObject object, String name) throws JSONException {
        String tmp = object.getString(name);
        if (tmp.indexOf("#") != 0) {
            tmp = "#" + tmp;
        }
        return tmp;
    }

    public int getLocalDbId() {
        return localDbId;
    }

    public String getSubjectLine() {
        return subjectLine;
    }

    public String getCtaButtonText() {
        return ctaButtonText;
    }

    public String getCtaButtonUrl() {
        return ctaButtonUrl;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    /**
     * Package-private, so only code in this package can change the read flag.
     */
    void setIsReadStatus(boolean isRead) {
        readStatus = isRead;
    }

    public String getPhash() {
        return phash;
    }

    /**
     * The long field is boxed into a Long on return.
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getCardImageUrl() { return cardImageUrl; }

    public String getCardBackgroundColour() {
        return cardBackgroundColour;
    }

    public String getCardForegroundColour() {
        return cardForegroundColour;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in RichMessage(Parcel) field for field; reordering
        // either side makes the read values land in the wrong fields.
        dest.writeInt(localDbId);
        dest.writeString(subjectLine);
        dest.writeString(ctaButtonText);
        dest.writeString(ctaButtonUrl);
        dest.writeString(contentHtml);
        // Written with writeValue, so it must be read back with readValue, as the Parcel
        // constructor does.
        dest.writeValue(readStatus);
        dest.writeString(cardImageUrl);
        dest.writeString(cardBackgroundColour);
        dest.writeString(cardForegroundColour);
        dest.writeString(phash);
        dest.writeLong(expiry);
        dest.writeLong(createdAt);
        dest.writeLong(messageId);

        // Write the metadata as a JSON string, or null when there is none
        if (metadata != null) {
            // JSONObject cannot go into a Parcel directly, so it is sent as its JSON text and
            // parsed again when read.
            dest.writeString(metadata.toString());
        } else {
            dest.writeString(null);
        }
    }

    /**
     * Android requires this static CREATOR to rebuild RichMessage objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel source) {
            return new RichMessage(source);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    private RichMessage(Parcel in) {
        localDbId = in.readInt();
        subjectLine = in.readString();
        ctaButtonText = in.readString();
        ctaButtonUrl = in.readString();
        contentHtml = in.readString();

        // A missing or null value falls back to unread, matching the JSON constructor's default.
        Object valueTmp = in.readValue(getClass().getClassLoader());
        if (valueTmp != null) {
            readStatus = (Boolean)valueTmp;
        } else {
            readStatus = false;
        }

        cardImageUrl = in.readString();
        cardBackgroundColour = in.readString();
        cardForegroundColour = in.readString();
        phash = in.readString();
        expiry = in.readLong();
        createdAt = in.readLong();
        messageId = in.readLong();

        // Did the JSON object get encoded as a null string
        String jsonString = in.readString();
        if (jsonString != null) {
            try {
                metadata = new JSONObject(jsonString);
            } catch (JSONException e) {
                metadata = null;
            }
        } else {
            metadata = null;
        }
    }
}
