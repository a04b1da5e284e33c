// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.content.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import org.json.JSONObject;

/** Asks the server for a placement's interstitial and shows it with the activity's intent. */
public class InterstitialService
{
    private static Intent s_appOpenIntent = null;

    private final Settings settings;
    private final HttpClient httpClient;

    public InterstitialService(Settings settings, HttpClient httpClient)
    {
        this.settings = settings;
        this.httpClient = httpClient;
    }

    /** The interstitial to show when the app opens. */
    public void registerForAppOpen(Intent intent)
    {
        s_appOpenIntent = intent;
    }

    public void appOpenInterstitialPlacement(Activity activity)
    {
        if (s_appOpenIntent == null || activity == null || settings.isAppOpenInterstitialShown())
            return;
        settings.setAppOpenInterstitialShown(true);
        usePlacement(Placement.PLACEMENT_APP_OPEN, s_appOpenIntent, activity);
    }

    /** Nothing shows when the server has no interstitial for the placement. */
    public void usePlacement(Placement placement, final Intent intent, final Activity activity)
    {
        try
        {
            String url = PribelixEndpoints.getInterstitialUrl(settings.getAppKey(), settings.getTrackingId(), placement.toString());
            JSONObject body = new PayloadBuilder(settings).constructGetInterstitialBodyContent();
            httpClient.httpPost(url, body, new HttpResponseHandler() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        JSONObject message = new JSONObject(response).optJSONObject("message");
                        if (message == null)
                            return;
                        InterstitialMessage interstitial = new InterstitialMessage(message);
                        intent.putExtra("htmlContent", interstitial.getHtmlContent());
                        intent.putExtra("pHash", interstitial.getPhash());
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Logger.e("InterstitialService: unreadable interstitial: " + e);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.e("InterstitialService: request failed: " + e);
        }
    }
}
