// Stand-in for the legacy ironSource SDK (an ad service, not served): rewarded videos are available once initialised, interstitials load on request, and shown ads play to the end.
package com.ironsource.mediationsdk.model;

/**
 * Holds no reward.
 */
public class Placement
{
}
