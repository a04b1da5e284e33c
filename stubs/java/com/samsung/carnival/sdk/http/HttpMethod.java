// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers.
package com.samsung.carnival.sdk.http;

public enum HttpMethod
{
    GET,
    POST
}
