// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.content.rich;

import org.json.JSONObject;

import java.util.List;

public abstract class GetMessagesResponseHandler
{
    /** Null when the mailbox is unchanged. */
    public abstract void onSuccess(List<JSONObject> messages);

    public abstract void onFailure(String error);
}
