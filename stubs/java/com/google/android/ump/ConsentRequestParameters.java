// Stand-in for Google's User Messaging Platform (consent, not served): the consent form is required until it has been shown once, and the player closes it without choosing; privacy options are required in the EEA.
package com.google.android.ump;

public class ConsentRequestParameters
{
    final ConsentDebugSettings mDebugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings)
    {
        mDebugSettings = debugSettings;
    }

    public static final class Builder
    {
        private ConsentDebugSettings mDebugSettings = null;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings)
        {
            mDebugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters(mDebugSettings);
        }
    }
}
