package com.taltatia.mortar.ironsource;

public interface IAdUnit {
    void LoadAd();

    /**
     * @param requester String representing the ad display requester
     * @return True on Ad display attempt or false if there is no ad available
     */
    boolean ShowAd(String requester);

    double GetRevenue();

    boolean IsReady();

    boolean IsLoading();

    String GetId();
}
