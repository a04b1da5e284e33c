// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers;

import android.content.Context;
import android.content.Intent;

/** Does the work of one OLService action; made by OLService with its no-argument constructor. */
public interface ServiceHandler
{
    void handleIntent(Context context, Intent intent);
}
