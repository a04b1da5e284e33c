// Stand-in for the Google Play Licensing Library (LVL): only what the game calls.
package com.google.android.vending.licensing;

/**
 * How a licence answer is kept and judged.
 */
public interface Policy
{
    int NOT_LICENSED = 0x0231;
}
