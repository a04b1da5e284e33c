/*
 * Declares a permission-name constant for cloud-to-device messages, nested in a permission holder
 * class.
 */
package com.android.vending.expansion.downloader;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.taltatia.jetpackjoyride.permission.C2D_MESSAGE";
    }
}
