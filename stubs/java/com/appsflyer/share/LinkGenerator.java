// Stand-in for the AppsFlyer SDK, 4.x and 6.x calls (attribution and analytics, not served): installs are organic, deep links come from the intent that opened the app, events are logged.
// Invite links are built on the app's invite link (the placeholder host invite.example), with the parameters added.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

public class LinkGenerator
{
    public interface ResponseListener
    {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String mOneLinkId;
    private final Map<String, String> mParameters = new TreeMap<String, String>();

    LinkGenerator(String oneLinkId)
    {
        mOneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value)
    {
        mParameters.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign)
    {
        return addParameter("c", campaign);
    }

    public LinkGenerator setChannel(String channel)
    {
        return addParameter("af_channel", channel);
    }

    public void generateLink(Context context, ResponseListener listener)
    {
        if (mOneLinkId == null || mOneLinkId.isEmpty())
        {
            listener.onResponseError("no invite link set");
            return;
        }
        Uri.Builder link = Uri.parse("https://invite.example/" + mOneLinkId).buildUpon()
                .appendQueryParameter("pid", "af_app_invites").appendQueryParameter("af_siteid", context.getPackageName());
        for (Map.Entry<String, String> parameter : mParameters.entrySet())
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        // This answers at once on the calling thread; the real generator answers later, after a
        // server request.
        listener.onResponse(link.build().toString());
    }
}
