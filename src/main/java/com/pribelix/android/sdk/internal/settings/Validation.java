/*
 * Static checks run before accepting a client device id or an app key; each logs an error and
 * returns false when the value is rejected.
 */
package com.pribelix.android.sdk.internal.settings;

import com.pribelix.android.sdk.internal.log.Logger;

public class Validation {

    public static boolean isValidDeviceUuid(String clientsOwnDeviceUuid) {
        if (clientsOwnDeviceUuid == null || clientsOwnDeviceUuid.length() == 0) {
            Logger.e("OlAndroidLibrary: ###ERROR###" + ": Device Id is null or empty.");
            return false;
        }
        return true;
    }

    public static boolean isValidAppKey(String appKey) {
        boolean isValidAppKey = false;
        if (appKey != null) {

            appKey = Settings.normalizeAppKey(appKey);

            // Length is measured after normalization, so inner spaces do not count; keys of 30 to
            // 36 characters inclusive pass.
            if (30 <= appKey.length() && appKey.length() <= 36) {
                isValidAppKey = true;
            } else {
                Logger.e("OlAndroidLibrary: ###ERROR### - InValid Length of App Key - Discarding it - AppKey=" + appKey);
            }

        } else {
            Logger.e("OlAndroidLibrary: ###ERROR### - APP KEY IS NULL");
        }

        return isValidAppKey;
    }

}
