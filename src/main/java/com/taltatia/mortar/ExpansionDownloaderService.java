package com.taltatia.mortar;

import android.content.Context;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service supplying the licence key, salt and alarm receiver class.
 */
public class ExpansionDownloaderService extends DownloaderService {
    // Public key of the publisher account, read from resources
    public String getPublicKey(Context context) {
        return context.getResources().getString(R.string.mortar_google_play_license_key);
    }
    
    // Placeholder salt; replace with the app's own random bytes.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public byte[] getSALT() {
        return SALT;
    }

    public String getAlarmReceiverClassName() {
        return ExpansionDownloaderAlarmReceiver.class.getName();
    }
}
