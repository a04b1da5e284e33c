// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.exception;

public class InvalidOptionsException extends RuntimeException
{
    public InvalidOptionsException(String message)
    {
        super(message);
    }
}
