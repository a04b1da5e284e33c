// Stand-in for the Facebook SDK (sign-in and social, not served): login is answered by whoever handles its screen and gives a local account and token; Graph requests are answered from the stand-in's own store of app requests.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalLogin;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 4001;
    private static final LoginManager s_instance = new LoginManager();

    private LoginBehavior mBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance()
    {
        return s_instance;
    }

    public void setLoginBehavior(LoginBehavior behavior)
    {
        mBehavior = behavior;
    }

    public void logOut()
    {
        LocalLogin.signOut();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        Intent login = new Intent(ACTION_LOGIN);
        login.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        login.putExtra("behavior", mBehavior.name());
        activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
    }

    /**
     * The login screen's answer: OK signs the local account in, cancelled is cancelled, anything else an error.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK)
            {
                AccessToken token = LocalLogin.signIn();
                callback.onSuccess(new LoginResult(token));
            }
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onError(new FacebookException("login failed with result " + resultCode));
        });
    }
}
