// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.handlers;

import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.MessageBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

/** A push that arrived: shown as a notification. */
public class GMCServiceHandler implements ServiceHandler
{
    @Override
    public void handleIntent(Context context, Intent intent)
    {
        if (intent.getExtras() == null)
            return;
        new MessageBuilder(Settings.getInstance(context), HttpClient.getInstance(context)).buildMessage(intent.getExtras());
    }
}
