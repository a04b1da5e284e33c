// Stand-in for the Chartboost SDK (an ad service, not served): rewarded videos cache per location and play to the end.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError { NO_AD_FOUND, NOT_STARTED }
}
