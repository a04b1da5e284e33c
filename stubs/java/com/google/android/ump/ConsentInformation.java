// Stand-in for Google's User Messaging Platform (consent, not served): the consent form is required until it has been shown once, and the player closes it without choosing; privacy options are required in the EEA.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation
{
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final ConsentInformation s_instance = new ConsentInformation();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PrivacyOptionsRequirementStatus mPrivacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    boolean mFormRequired = false;
    private boolean mFormShown = false;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        // EEA comes only from the debug geography; the real UMP also locates the device, and can
        // fail.
        boolean eea = parameters.mDebugSettings != null
                && parameters.mDebugSettings.mGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        Log.i("UserMessagingPlatform", "consent info requested, EEA " + eea);
        mHandler.post(() -> {
            mPrivacyOptions = eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            mFormRequired = !mFormShown;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus()
    {
        return mPrivacyOptions;
    }

    void formShown()
    {
        mFormShown = true;
        mFormRequired = false;
    }

    public void reset()
    {
        Log.i("UserMessagingPlatform", "consent reset");
        mPrivacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
        mFormShown = false;
        mFormRequired = false;
    }
}
