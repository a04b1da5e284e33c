// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.internal.log;

public interface LogListener
{
    void onLog(LogContent content);
}
