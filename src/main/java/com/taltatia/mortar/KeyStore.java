package com.taltatia.mortar;

import android.content.Context;

/**
 * The user's key/value store, kept in preferences that the engine shares and the backup agent saves.
 */
public class KeyStore
{
    /**
     * Stored values live in the preferences file of this name, so renaming it leaves every
     * existing value behind.
     */
    private static final String USER_STORE_FILENAME = "com.taltatia.mortar.KeyStore";

    public static String GetUserStoreFilename()
    {
        return USER_STORE_FILENAME;
    }

    /**
     * Returns "" for a key that was never set.
     */
    public static String GetValue(String key)
    {
        return MortarApplication.getContext().getSharedPreferences(USER_STORE_FILENAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
