/*
 * Connects a native game library to Google Play Games sign-in on Android, with all state in static
 * fields shared by the public entry points and the connection callbacks. Login checks Play
 * services on the UI thread, then RequestAuthenticationCode either connects the client or, if it
 * is already connected, fetches a server auth code on a background task. onConnected,
 * onConnectionFailed and onActivityResult feed back into that flow. Outcomes reach native code
 * through LoginFinished, which clears the login flag and passes null for success or an error
 * string.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.taltatia.mortar.NativeGameLib;

public class GoogleAndroidDelegate implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes for the resolution activity and the error dialogs; onActivityResult uses them
     * to tell the two recovery paths apart.
     */
    private static final int REQUEST_CODE_RESOLVE_ERROR = 9000;
    private static final int REQUEST_CODE_RESOLVE_MISSING_GP = 9001;

    private static GoogleAndroidDelegate s_instance;
    private static GoogleApiClient s_apiClient;
    private static Activity s_activity;
    private static String s_webLoginClientId = null;
    private static String s_code = null;
    /**
     * Set by Login and cleared only in LoginFinished, so a second Login is rejected until the
     * first reports an outcome.
     */
    private static boolean s_inLogin = false;
    /**
     * Set by ClearCache so onStart stops auto-connecting until the next Login resets it.
     */
    private static boolean s_explicitSignOut = false;
    /**
     * Last connection failure, kept so onActivityResult can put its error code into a failure
     * message.
     */
    private static ConnectionResult s_connectionResult;

    private static final String TAG = GoogleAndroidDelegate.class.getName();

    /**
     * Keeps an existing instance, so a repeated call only replaces the web client id used when
     * requesting auth codes.
     */
    public static void Initialise(String appResourceWebClientId)
    {
        s_webLoginClientId = appResourceWebClientId;
        if(s_instance == null)
        {
            s_instance = new GoogleAndroidDelegate();
        }
    }

    public static GoogleApiClient GetClient()
    {
        return s_apiClient;
    }

    public static Activity GetActivity()
    {
        return s_activity;
    }

    public static void Destroy()
    {
        if(s_apiClient != null)
        {
            s_apiClient.disconnect();
            s_apiClient = null;
        }
    }

    public static String GetAuthenticationCode()
    {
        return s_code;
    }

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    /**
     * The sign-out flag is raised before disconnecting, so a later onStart does not reconnect. The
     * cached code is cleared whenever a client exists, even if it was not connected.
     */
    public static void ClearCache()
    {
        if(s_apiClient != null)
        {
            // If we're signed in, sign out.
            if(s_apiClient.isConnected())
            {
                s_explicitSignOut = true;

                GooglePlayGamesManager.PlayerSignedOut();
                Games.signOut(s_apiClient);
                s_apiClient.disconnect();
            }

            s_code = null;
        }
    }

    public static void Login()
    {
        if(s_inLogin)
        {
            Log.e(TAG, "Google login called twice!");
            return;
        }
        // The flag is raised before the activity check so that SetFailureState reaches
        // LoginFinished as a real outcome, not a double-call error.
        s_inLogin = true;
        
        if(s_activity == null)
        {
            SetFailureState("activity is null");
            return;
        }

        s_explicitSignOut = false;

        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
                if(status != ConnectionResult.SUCCESS)
                {
                    // With this request code, a successful repair comes back through
                    // onActivityResult and reconnects.
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                    errorDialog.show();
                    SetFailureState("google error: " + status);
                }
                else
                {
                    // Blank out this -- even if we're already logged in, we'll just re-authenticate and it will be notified
                    s_code = null;
                    RequestAuthenticationCode();
                }
            }
        });
    }

    /**
     * Runs outside the login flow. UpdateCachedAuthCode assigns s_code only on success, so after
     * an error native code receives the previously cached value, which may be null.
     */
    public static void RequestNewAuthCode()
    {
        new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params) 
            {
                String err = UpdateCachedAuthCode();
                if(err != null)
                {
                    Log.e(TAG, "Failed to get new auth code: " + err);
                }
                GotNewAuthCode(s_code);
                return null;
            }
        }.execute((Void)null);
    }

    /**
     * When the client is not connected, connect() is asynchronous. onConnected later calls back
     * here with s_code still null, and by then the connected branch applies.
     */
    private static void RequestAuthenticationCode()
    {
        if(s_apiClient == null)
        {
            BuildClient();            
        }
        
        if(!s_apiClient.isConnected())
        {
            s_apiClient.connect();
        }
        else
        {         
            // Runs in the background because UpdateCachedAuthCode blocks on await.
            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object... params) 
                {
                    String err = UpdateCachedAuthCode();
                    
                    if(err != null)
                    {
                        SetFailureState(err);
                    }
                    else if(s_code == null || s_code.isEmpty())
                    {
                        // really shouldn't ever get this point - submit failure, but shouldn't treat as 'user cancel'
                        SetFailureState("auth code is empty");
                    }
                    else
                    {
                        LoginFinished(null);
                    }

                    return null;
                }
            }.execute((Void)null);
        }
    }

    /**
     * Returns null on success or the exception text on failure. It blocks the calling thread until
     * the pending result completes.
     */
    private static String UpdateCachedAuthCode()
    {
        try
        {
            PendingResult<Games.GetServerAuthCodeResult> pendingAuthCodeResult = Games.getGamesServerAuthCode(s_apiClient, s_webLoginClientId);
            Games.GetServerAuthCodeResult result = pendingAuthCodeResult.await();
            s_code = result.getCode();
            return null;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Always replaces the instance and rebuilds the client, unlike Initialise.
     */
    public static void onCreate(Bundle savedInstanceState, Activity activity)
    {
        s_activity = activity;
        
        s_instance = new GoogleAndroidDelegate();

        BuildClient();
    }

    /**
     * The builder registers s_instance for both callbacks, so the instance must exist first. If
     * Play services are unavailable, s_apiClient stays null.
     */
    private static void BuildClient()
    {
        if(s_apiClient != null) // Already authenticated, we need to build a new one if we're logging in again.
        {
            s_apiClient.disconnect();
            s_apiClient = null;
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
        if(status == ConnectionResult.SUCCESS)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(s_activity, s_instance, s_instance);
            builder.addApi(Games.API);
            builder.addScope(Games.SCOPE_GAMES);
            s_apiClient = builder.build();
        }
    }

    /**
     * Skipped while a login is running, because that flow manages its own connect, and after an
     * explicit sign-out.
     */
    public static void onStart()
    {
        if(!s_inLogin && !s_explicitSignOut)
        {
            s_apiClient.connect();
        }
    }

    public static void onStop()
    {
        s_apiClient.disconnect();
    }

    public static void onActivityResult(int i_requestCode, int i_resultCode, Intent i_indent)
    {
        switch(i_requestCode)
        {
            case REQUEST_CODE_RESOLVE_MISSING_GP:
                {
                    if(i_resultCode == Activity.RESULT_OK)
                    {
                        s_apiClient.connect();
                    }
                    else
                    {
                        Log.e(TAG, "Unable to install Google Play services.");
                        SetFailureState("unable to install google play services");
                    }
                }
                break;

            case REQUEST_CODE_RESOLVE_ERROR:
                {
                    if(i_resultCode == Activity.RESULT_OK)
                    {
                        s_connectionResult = null;
                        s_apiClient.connect();
                    }
                    else if (i_resultCode == Activity.RESULT_CANCELED)
                    {
                        SetFailureState("user cancelled");
                    }
                    else if(i_resultCode == 10001)
                    {
                        s_connectionResult = null;
                        s_apiClient.reconnect();
                    }
                    else
                    {
                        // -1 marks that no failure was stored, e.g. "unable to recover from a
                        // connection failure (error code = -1 - resultCode = 5)".
                        int errorCode = -1;
                        if(s_connectionResult != null)
                        {
                            errorCode = s_connectionResult.getErrorCode();;
                        }
                        final String errStr = "unable to recover from a connection failure (error code = " + errorCode + " - resultCode = " + i_resultCode +")";
                        Log.e(TAG, errStr);
                        SetFailureState(errStr);
                    }
                }
                break;
        }
    }

    /**
     * During a login, a null code means the connection came from RequestAuthenticationCode's
     * connect() and the code is still needed. Otherwise the login is complete. Outside a login
     * this was an automatic sign-in, reported straight to the manager.
     */
    @Override
    public void onConnected(Bundle arg0)
    {
        if(s_inLogin)
        {
            if(s_code == null)
            {
                RequestAuthenticationCode();
            }
            else
            {
                LoginFinished(null);
            }
        }
        else
        {
            // Auto-login to Google+ Games Services

            GooglePlayGamesManager.PlayerSignedIn();
        }
    }

    /**
     * Reconnects after a suspension; the connection arrives again through onConnected.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        if(s_apiClient != null)
        {
            s_apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        int errorCode = result.getErrorCode();
        // Stored before the login check so that a later activity result can report this error
        // code.
        s_connectionResult = result;

        // Not in login, so auto-login failed
        if(!s_inLogin)
        {
            return;
        }

        if(result.hasResolution())
        {
            try
            {
                result.startResolutionForResult(s_activity, REQUEST_CODE_RESOLVE_ERROR);
            }
            catch (Exception e)
            {
                s_connectionResult = null;
                s_apiClient.connect();
            }
        }
        else
        {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
            if(dialog != null)
            {
                dialog.show();
            }
            SetFailureState("google error: " + errorCode);
        }
    }

    /**
     * Clears the code so GetAuthenticationCode returns null after any failed login.
     */
    private static void SetFailureState(String i_reason)
    {
        s_code = null;  // Ensure we have no code
        LoginFinished(i_reason);
    }

    /**
     * The guard turns a second report into a logged stack trace instead of a second native
     * callback. A null error marks the player signed in before native code is told.
     */
    public static void LoginFinished(String i_errorString)
    {
        if(!s_inLogin)
        {
            Log.e(TAG, "Google login callback called twice!");
            Log.e(TAG, Log.getStackTraceString(new Exception()));

            return;
        }
        s_inLogin = false;

        if(i_errorString == null) // successful login = platform services login
        {
            GooglePlayGamesManager.PlayerSignedIn();
        }

        // Native calls are made while holding the native library's sync object, so they are
        // serialised with other holders of that lock.
        synchronized (NativeGameLib.GetSyncObj())
        {
            LoginFinishedNative(i_errorString);
        }
    }

    /**
     * Forwards the code under the same lock as LoginFinished; i_code may be null if no code was
     * ever obtained.
     */
    public static void GotNewAuthCode(String i_code)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            GotNewAuthCodeNative(i_code);
        }
    }

    private static native void LoginFinishedNative(String i_errorString);
    private static native void GotNewAuthCodeNative(String i_code);
}
