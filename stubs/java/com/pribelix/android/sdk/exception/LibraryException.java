// Replacement for a missing internal class of the pribelix messaging SDK shipped in the tree, written from its callers.
package com.pribelix.android.sdk.exception;

public class LibraryException extends RuntimeException
{
    public LibraryException(String message)
    {
        super(message);
    }
}
