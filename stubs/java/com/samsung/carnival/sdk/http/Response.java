// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers.
package com.samsung.carnival.sdk.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The server's answer: its status and body, or the exception that stopped the request. */
public class Response
{
    public static class Status
    {
        private final int mCode;

        public Status(int code)
        {
            mCode = code;
        }

        public int getStatusCode()
        {
            return mCode;
        }

        @Override
        public String toString()
        {
            return "HTTP " + mCode;
        }
    }

    /** An answer that was not a success: its status and JSON body. */
    public static class ResponseException extends Exception
    {
        private final Status mStatus;
        private final String mBody;

        public ResponseException(Status status, String body)
        {
            super(status + ": " + body);
            mStatus = status;
            mBody = body;
        }

        public Status getStatus()
        {
            return mStatus;
        }

        /** The body as JSON; empty when it is none. */
        public JSONObject getResponse()
        {
            try
            {
                return new JSONObject(mBody);
            }
            catch (JSONException e)
            {
                return new JSONObject();
            }
        }
    }

    private final Status mStatus;
    private final String mResult;
    private final Exception mException;

    public Response(int statusCode, String result)
    {
        mStatus = new Status(statusCode);
        mResult = result;
        mException = null;
    }

    public Response(Exception exception)
    {
        mStatus = null;
        mResult = null;
        mException = exception;
    }

    public boolean isSuccess()
    {
        return mException == null && mStatus.getStatusCode() / 100 == 2;
    }

    public Status getStatus()
    {
        return mStatus;
    }

    public String getResult()
    {
        return mResult;
    }

    public Exception getException()
    {
        return mException;
    }

    public JSONObject getJSON() throws JSONException
    {
        return new JSONObject(mResult);
    }

    /** Null when the body is no JSON array. */
    public JSONArray getJSONArray()
    {
        try
        {
            return new JSONArray(mResult);
        }
        catch (JSONException | NullPointerException e)
        {
            return null;
        }
    }
}
