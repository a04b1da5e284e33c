// Stand-in for Samsung Account sign-in (a sign-in service, not rebuilt).
package com.samsung.sso_sdk;

public interface SamsungSSOListener
{
    void onSuccessfulLogin(String token);

    void onFailedLogin(String message);
}
