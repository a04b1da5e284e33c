// Stand-in for Samsung Account sign-in (a sign-in service, not rebuilt): the device has an account, and asking for
// a token hands back a new local one at once.
package com.samsung.sso_sdk;

import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class SamsungSSO
{
    private final SamsungSSOListener mListener;
    private final String mClientId;

    SamsungSSO(SamsungSSOListener listener, String clientId)
    {
        mListener = listener;
        mClientId = clientId;
    }

    public boolean canDoSSO()
    {
        return true;
    }

    public boolean hasSamsungAccount()
    {
        return true;
    }

    public void requestAccessToken()
    {
        mListener.onSuccessfulLogin(mClientId + "." + UUID.randomUUID());
    }

    /** A new token in place of the expired one. */
    public void requestAccessToken(String expiredToken)
    {
        requestAccessToken();
    }

    public void signUpSamsung()
    {
        requestAccessToken();
    }

    /** The stand-in opens no screen, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("SamsungSSO", "activity result " + requestCode + " is not the sign-in's");
    }
}
