// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.rich;

import java.util.List;

public abstract class RichMessagesResponseHandler
{
    public abstract void onSuccess(List<RichMessage> messages);

    public abstract void onFailure(String error);
}
