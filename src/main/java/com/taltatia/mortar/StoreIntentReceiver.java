/*
 * Receives the Play Store install broadcast and stores its "referrer" extra as the full content of
 * installedViaCampaign.txt in the app's engine folder. It uses the same path rule as
 * AttributionHandler, which later reads that file, hands it to native code and deletes it. A new
 * broadcast replaces earlier content rather than adding to it. Failures are only logged.
 */
package com.taltatia.mortar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the Play Store install referrer to installedViaCampaign.txt.
 */
public class StoreIntentReceiver extends BroadcastReceiver{

	private static final String TAG = "taltatia.Mortar";

    private static final String PLAY_STORE_REFERRER_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentExtra = intent.getStringExtra( PLAY_STORE_REFERRER_KEY );

        // A missing or empty referrer writes nothing and leaves any existing file as it is.
        if( (intentExtra == null) || intentExtra.isEmpty() ) {
            return;
        }

        Log.i(TAG, "StoreIntentReceiver: " + intentExtra);

        try {
			String absPathToAttributionFile;
            ApplicationInfo appInfo = context.getApplicationInfo();

			// Try files directory first, fall back to the data directory.
			// Create engine directory if it doesn't exist.
			File filesDir = context.getFilesDir();
			if (filesDir == null || (!filesDir.exists() && !filesDir.mkdirs())) {
				absPathToAttributionFile = appInfo.dataDir + "/files/engine/installedViaCampaign.txt";
			} else {
				absPathToAttributionFile = filesDir.getAbsolutePath() + "/engine/installedViaCampaign.txt";
			}
			File attributionFile = new File(absPathToAttributionFile);
			File parentDirectory = attributionFile.getParentFile();
			// The mkdirs result is not checked, so a failed creation shows up later as an
			// IOException when the output stream is opened.
			if (!parentDirectory.exists()) {
				Log.i("installedViaCampaign.txt", "Creating directory for installedViaCampaign.txt at " + parentDirectory.getPath());
				try {
					parentDirectory.mkdirs();
				} catch (SecurityException se) {
					Log.i(TAG, "Failed to create directory: " + se);
				}
			} else if (!parentDirectory.isDirectory()) {
				Log.e("installedViaCampaign.txt", "Directory for installedViaCampaign.txt already exists as a file at " + parentDirectory.getPath());
			} else {
				Log.d("installedViaCampaign.txt", "Directory found for installedViaCampaign.txt at " + parentDirectory.getPath());
			}

			// Opening without append truncates any earlier referrer text.
			FileOutputStream fos = new FileOutputStream(absPathToAttributionFile);
            try {
                // getBytes encodes with the platform default charset.
                fos.write(intentExtra.getBytes());
                fos.flush();

                Log.i("installedViaCampaign.txt", "installedViaCampaign.txt saved successfully to " + absPathToAttributionFile);
            } finally {
                // The finally block closes the stream even if the write or flush throws.
                fos.close();
            }

            if (!attributionFile.exists()) {
                Log.e("installedViaCampaign.txt", "installedViaCampaign.txt doesn't exist anymore, wtf! " + absPathToAttributionFile);
            }
        } catch (IOException e) {
            Log.i(TAG, "StoreIntentReceiver:onReceive failed: " + e.getMessage() );
        }
    }
}
