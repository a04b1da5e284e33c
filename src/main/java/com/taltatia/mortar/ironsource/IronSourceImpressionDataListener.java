/*
 * Turns each LevelPlay impression report into a Firebase Analytics ad_impression event carrying
 * platform, network, format, ad unit, instance and revenue in USD.
 */
package com.taltatia.mortar.ironsource;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltatia.mortar.MortarGameActivity;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

public class IronSourceImpressionDataListener implements LevelPlayImpressionDataListener {
    private final ILog mLog;

    public IronSourceImpressionDataListener(ILog log) {
        mLog = log;
    }

    @Override
    public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
        // A null report produces no event.
        if (impressionData == null) {
            return;
        }

        // Forward the impression to Firebase as an ad_impression event
        Double revenue = impressionData.getRevenue();
        Bundle parameters = new Bundle();

        parameters.putString("ad_platform", "ironSource");
        parameters.putString("ad_source", impressionData.getAdNetwork());
        parameters.putString("ad_format", impressionData.getAdFormat());
        parameters.putString("ad_unit_name", impressionData.getMediationAdUnitId());
        parameters.putString("currency", "USD");
        // A missing revenue is logged as 0.0 rather than left out.
        parameters.putDouble("value", (revenue == null) ? 0.0 : revenue);
        parameters.putString("instance_name", impressionData.getInstanceName());

        // The Firebase instance is fetched with the game activity as its context on each
        // impression.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MortarGameActivity.sActivity);
        firebaseAnalytics.logEvent("ad_impression", parameters);
    }
}
