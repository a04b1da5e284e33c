// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData
{
    private final String mAdUnitId;
    private final String mAdFormat;
    private final Double mRevenue;

    public LevelPlayImpressionData(String adUnitId, String adFormat, Double revenue)
    {
        mAdUnitId = adUnitId;
        mAdFormat = adFormat;
        mRevenue = revenue;
    }

    public Double getRevenue()
    {
        return mRevenue;
    }

    /** The stand-in is its own network. */
    public String getAdNetwork()
    {
        return "stand-in";
    }

    public String getAdFormat()
    {
        return mAdFormat;
    }

    public String getMediationAdUnitId()
    {
        return mAdUnitId;
    }

    public String getInstanceName()
    {
        return mAdUnitId;
    }
}
