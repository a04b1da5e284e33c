// Stand-in for the Chartboost SDK (an ad service, not served): rewarded videos cache per location and play to the end.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
    public enum Level { NONE, ALL }
}
