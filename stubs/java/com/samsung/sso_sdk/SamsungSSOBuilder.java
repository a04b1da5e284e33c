// Stand-in for Samsung Account sign-in (a sign-in service, not rebuilt).
package com.samsung.sso_sdk;

public class SamsungSSOBuilder
{
    private final SamsungSSOListener mListener;
    private String mClientId;

    public SamsungSSOBuilder(SamsungSSOListener listener)
    {
        mListener = listener;
    }

    public SamsungSSOBuilder clientId(String clientId)
    {
        mClientId = clientId;
        return this;
    }

    public SamsungSSOBuilder clientSecret(String clientSecret)
    {
        return this;
    }

    public SamsungSSOBuilder packageName(String packageName)
    {
        return this;
    }

    public SamsungSSO build(boolean test)
    {
        return new SamsungSSO(mListener, mClientId);
    }
}
