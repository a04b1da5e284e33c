// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// the game center's refusal, its code numeric (a PaymentError code).
package com.talvetro.lib.internal;

public class ErrorResponse
{
    public String code;
    public String message;

    public ErrorResponse(String code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        return code + " " + message;
    }
}
