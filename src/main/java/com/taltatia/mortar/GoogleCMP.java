/*
 * Runs the consent flow of Google's User Messaging Platform and exposes its outcome through
 * ConsentManagementPlatform. The constructor builds request parameters, with optional debug
 * settings taken from the launching intent's extras, and starts a consent info update. The consent
 * form loads only after two events, in either order: the update succeeds, and EnableFormLoad is
 * called. Whichever comes second triggers the form, guarded under the instance lock so it loads at
 * most once. Form dismissal or update failure sets mDone, which Done reports to callers polling
 * for completion.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleCMP implements ConsentManagementPlatform {

    private static final String TAG = "MortarGoogleCMP";

    /**
     * Obtained once in the constructor; it is used again by Reset and by the privacy-options
     * requirement check.
     */
    private final ConsentInformation mConsentInformation;

    // Set once the consent flow has finished, successfully or not.
    private boolean mDone;
    /**
     * Together with mConsentInfoUpdated and mCanRequestFormLoad, these flags gate
     * LoadAndShowConsentFormIfRequired; they are read and written under the instance lock.
     */
    private boolean mIsFormLoadRequested;
    private boolean mCanRequestFormLoad;
    private boolean mConsentInfoUpdated;
    private boolean mPrivacyOptionsRequired;

    public GoogleCMP(Activity activity) {
        mDone = false;
        mIsFormLoadRequested = false;
        mCanRequestFormLoad = false;
        mConsentInfoUpdated = false;
        mPrivacyOptionsRequired = false;

        Bundle extras = activity.getIntent().getExtras();
        // A missing extras bundle leaves both flags false. google_cmp_eeu has effect only when
        // google_cmp_debug is also true, since it is read solely inside the debug branch.
        final boolean googleCmpDebug = extras != null && extras.getBoolean("google_cmp_debug");
        final boolean googleCmpEeu = extras != null && extras.getBoolean("google_cmp_eeu");

        Log.d(TAG, String.format("googleCmpDebug = %b, googleCmpEeu = %b", googleCmpDebug, googleCmpEeu));

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // Debug settings, including the registered test device hashed IDs, are attached only in
        // debug mode; otherwise the request carries no debug settings.
        if(googleCmpDebug) {
            // Use a builder to attach debug parameters to the consent request.
            ConsentDebugSettings.Builder debugSettingsBuilder =
                    new ConsentDebugSettings.Builder(activity)
                            .addTestDeviceHashedId("99733B7388244C21FDD5CA4E4B797225")
                            .addTestDeviceHashedId("0B51D4DB194EFF9EB6FA4F4DD0BC3585");
            if (googleCmpEeu) {
                debugSettingsBuilder.setDebugGeography(
                                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
            }
            builder.setConsentDebugSettings(debugSettingsBuilder.build());
        }
        ConsentRequestParameters debugParams = builder.build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The success callback marks consent info updated and then tries the form load. The
        // failure callback only logs and sets mDone, so the form is never loaded after a failed
        // update.
        mConsentInformation.requestConsentInfoUpdate(
                activity,
                debugParams,
                () -> OnConsentInfoUpdateSuccess(activity),
                this::OnConsentInfoUpdateFailure);
    }

    private boolean IsPrivacyOptionsRequiredInternal() {
        return mConsentInformation.getPrivacyOptionsRequirementStatus() ==
               ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    // Shows the consent form once consent info is updated and form load is enabled, at most once
    private void LoadAndShowConsentFormIfRequired(Activity activity) {

        // Checking the three flags and setting mIsFormLoadRequested in one synchronized block
        // keeps the update callback and EnableFormLoad from both getting through. The form call
        // itself runs outside the lock.
        synchronized (this) {
            if (!mConsentInfoUpdated) {
                Log.d(TAG, "Consent info is not updated yet");
                return;
            }

            if (!mCanRequestFormLoad) {
                Log.d(TAG, "Form load is not enabled yet");
                return;
            }

            if (mIsFormLoadRequested) {
                Log.d(TAG, "Consent already requested");
                return;
            }

            // We can load the form now
            mIsFormLoadRequested = true;
        }

        Log.d(TAG, "Loading consent form if required");

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity, e -> OnConsentFormDismissed(activity, e));
    }

    private void OnConsentFormDismissed(Activity activity, FormError formError) {

        // Consent has been gathered or not required or failed to load.
        if (formError != null) {
            // On a form error, mDone is set but mPrivacyOptionsRequired stays false, so
            // ArePrivacyOptionsRequired reports false after a failed form.
            Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
            mDone = true;
            return;
        }

        // The requirement status is read only after the form has been dismissed without error, so
        // the flag reflects the status after consent gathering.
        if (IsPrivacyOptionsRequiredInternal()) {
            mPrivacyOptionsRequired = true;
        }

        Log.d(TAG, "Consent has been gathered.");
        Log.d(TAG, "TCF string = " + getTcfString(activity));

        mDone = true;
    }

    private void OnConsentInfoUpdateFailure(FormError formError) {
        Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        mDone = true;
    }

    private void OnConsentInfoUpdateSuccess(Activity activity) {
        Log.d(TAG, "OnConsentInfoUpdateSuccess");

        synchronized (this) {
            mConsentInfoUpdated = true;
        }

        LoadAndShowConsentFormIfRequired(activity);
    }

    private final static String TCFStringPreferenceName = "IABTCF_AddtlConsent";
    private final static String TCFIronsourceId = "2878";

    /**
     * Reads the TCFStringPreferenceName key from the app's default shared preferences, returning
     * an empty string when the key is absent.
     */
    private static String getTcfString(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getString(TCFStringPreferenceName, "");
    }

    @Override
    public boolean ArePrivacyOptionsRequired() {
        return mPrivacyOptionsRequired;
    }

    @Override
    public boolean Done() {
        return mDone;
    }

    @Override
    public void EnableFormLoad(Activity activity) {
        // The flag is set under the lock before the UI-thread call is posted. If consent info is
        // not updated yet, that call returns early, and the later success callback performs the
        // load instead.
        synchronized (this) {
            mCanRequestFormLoad = true;
        }
        activity.runOnUiThread(() -> LoadAndShowConsentFormIfRequired(activity));
    }

    @Override
    public boolean IsConsentGiven(Activity activity) {
        String consentString = getTcfString(activity);
        // Consent is judged by a plain substring test for TCFIronsourceId in the stored string;
        // the string is not parsed into entries.
        return consentString.contains(TCFIronsourceId);
    }

    @Override
    public void Reset(Activity activity) {
        // The reset is posted to the UI thread. The local flags, including mDone and
        // mIsFormLoadRequested, keep their current values.
        activity.runOnUiThread(mConsentInformation::reset);
    }

    @Override
    public void ShowPrivacyOptions(Activity activity) {
        // The outcome of the privacy options form is only logged; no flag here changes.
        activity.runOnUiThread(() ->
                UserMessagingPlatform.showPrivacyOptionsForm(activity, consentFormError -> {
                    if (consentFormError != null) {
                        Log.d(TAG, consentFormError.getMessage());
                    } else {
                        Log.d(TAG, "privacy options set successfully");
                    }
                })
        );
    }
}
