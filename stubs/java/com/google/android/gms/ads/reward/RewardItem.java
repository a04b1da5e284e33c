// Stand-in for Google Mobile Ads, legacy API (an ad service, not served): ads load, show and close at once.
package com.google.android.gms.ads.reward;

/**
 * Carries no type or amount.
 */
public class RewardItem
{
}
