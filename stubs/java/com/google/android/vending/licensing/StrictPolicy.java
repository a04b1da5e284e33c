// Stand-in for the Google Play Licensing Library (LVL): only what the game calls.
package com.google.android.vending.licensing;

/**
 * Allows only a licensed answer from the server, with nothing cached.
 */
public class StrictPolicy implements Policy
{
}
