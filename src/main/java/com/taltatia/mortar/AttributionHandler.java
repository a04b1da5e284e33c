/*
 * Reads the install referrer text that StoreIntentReceiver saved under the app's engine folder,
 * passes it to native code, and deletes the file only when native code reports success. The whole
 * check runs while holding the native library's sync object, and IO failures are logged, not
 * thrown.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AttributionHandler {

	static public void CheckForAttribution() {
		// Hold the native sync lock so the attribution file check and deletion happen together
		synchronized (NativeGameLib.GetSyncObj()) {

			// MortarGameActivity.sActivity must already be set, or this dereference fails before
			// any file work.
			Context context = MortarGameActivity.sActivity.getBaseContext();

			Log.d("taltatia.mortar", "HandleAttribution called");

			String attribution = "";

			try {
				FileInputStream fin;
				ApplicationInfo appInfo;
				String absPathToAttributionFile;

				// Try files directory first, fall back to the data directory.
				appInfo = context.getApplicationInfo();
				File filesDir = context.getFilesDir();
				// When getFilesDir returns null or cannot be created, the path is built from
				// dataDir instead, giving dataDir + "/files/engine/installedViaCampaign.txt";
				// StoreIntentReceiver uses the same rule so both find one file.
				if (filesDir == null || (!filesDir.exists() && !filesDir.mkdirs())) {
					absPathToAttributionFile = appInfo.dataDir + "/files/engine/installedViaCampaign.txt";
				} else {
					absPathToAttributionFile = filesDir.getAbsolutePath() + "/engine/installedViaCampaign.txt";
				}

				File attributionFile = new File(absPathToAttributionFile);
				if (!attributionFile.exists()) {
					Log.i("installedViaCampaign.txt", "No attribution file found " + absPathToAttributionFile);
				} else {
					fin = new FileInputStream(attributionFile);

					int size = (int)fin.getChannel().size();

					byte[] buffer = new byte[size];
					fin.read(buffer);

					//convert to a string
					for (byte aBuffer : buffer) {
						// Each byte becomes exactly one char with no charset decoding.
						char achar = (char) aBuffer;
						attribution = attribution + achar;
					}

					fin.close();

					try {
						// A false result keeps the file, so a later call retries with the same
						// text.
						if (HandleAttributionNative(attribution)) {
							Log.i("installedViaCampaign.txt", "attribution handled succesfully, deleting " + absPathToAttributionFile);
							if (!attributionFile.delete()) {
								Log.e("installedViaCampaign.txt error", "failed to delete " + absPathToAttributionFile);
							}
						}
					} catch (Error e) {
						// Native function doesn't exist
						Log.i("taltatia.mortar", "HandleAttribution has not been registered natively");
					}
				}
			} catch (IOException e) {
				Log.e("installedViaCampaign.txt error", e.getMessage(), e);
			}
		}
	}

	private static native boolean HandleAttributionNative(String attribution);

}
