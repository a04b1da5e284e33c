// Stand-in for the Google+ share library (removed from Play services): reads the deep-link id a launch
// intent carries.
package com.google.android.gms.plus;

import android.content.Intent;

public final class PlusShare
{
    public static final String EXTRA_DEEP_LINK_ID = "com.google.android.gms.plus.DEEP_LINK_ID";

    private PlusShare()
    {
    }

    /**
     * Null when the intent carries none.
     */
    public static String getDeepLinkId(Intent intent)
    {
        return intent == null ? null : intent.getStringExtra(EXTRA_DEEP_LINK_ID);
    }
}
