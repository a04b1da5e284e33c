// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers.
package com.samsung.carnival.sdk.http;

/** Why a Carnival call failed: the exception, or the server's refusal as a Response.ResponseException. */
public class ResponseError
{
    private final Exception mException;

    public ResponseError(Exception exception)
    {
        mException = exception;
    }

    public ResponseError(Response.Status status, String body)
    {
        this(new Response.ResponseException(status, body));
    }

    public Exception getException()
    {
        return mException;
    }

    public String getMessage()
    {
        return String.valueOf(mException);
    }

    @Override
    public String toString()
    {
        return getMessage();
    }
}
