// Replacement for a missing interface of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.lib.internal;

public interface ResponseCallback
{
    /** The parsed answer. */
    void onSuccess(Object result);

    void onFail(ErrorResponse error);
}
