// Replacement for a missing interface of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gamecenter.integral;

/** The points balance after a fetch or a spend, or its failure. */
public interface IntegralCallback
{
    void onRetrieveIntegralSuc(int points);

    void onRetrieveIntegralFailed();
}
