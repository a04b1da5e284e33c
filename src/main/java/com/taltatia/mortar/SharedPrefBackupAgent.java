/*
 * Registers a shared-preferences backup helper for the user key store file, so Android's backup
 * service saves and restores that file with the app.
 */
package com.taltatia.mortar;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

/**
 * Backup agent for saving shared preferences in the system backups.
 */
public class SharedPrefBackupAgent extends BackupAgentHelper
{
    /**
     * BackupAgentHelper routes restored data to its helpers by this key, so data that was backed
     * up under another key would not reach this helper.
     */
    static final String KEYSTORE_BACKUP_KEY = "keystore";

    @Override
    public void onCreate() 
    {
        Log.i("com.taltatia.mortar.SharedPrefBackupAgent", "creating sharedpreferences backup helper");
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(MortarApplication.getContext(), KeyStore.GetUserStoreFilename());
        addHelper(KEYSTORE_BACKUP_KEY, helper);
    }
}
