/*
 * Contract for a consent provider: load its form, report completion and consent, say whether
 * privacy options are required, show them, or reset.
 */
package com.taltatia.mortar;

import android.app.Activity;

public interface ConsentManagementPlatform {
        void    EnableFormLoad(Activity activity);
        boolean Done();
        boolean IsConsentGiven(Activity activity);
        void    ShowPrivacyOptions(Activity activity);
        boolean ArePrivacyOptionsRequired();
        void    Reset(Activity activity);
}
