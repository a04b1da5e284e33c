// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.content.rich;

import com.pribelix.android.sdk.rich.RichMessage;

public abstract class RichReturnMessage
{
    public abstract void onSuccess(RichMessage message);

    public abstract void onFail();
}
