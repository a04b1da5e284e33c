/*
 * Wraps Google Play Games sign-in for an app whose game logic also runs in native code. One
 * instance is created by the first Initialise call and holds the sign-in options plus the layout
 * id used to anchor Games popups. SignIn tries a cached account and then a silent sign-in.
 * SignInManually launches the sign-in UI, and its result comes back through the static
 * OnActivityResult. Each outcome goes through a Notify method, which calls the optional Java
 * listener first and then the matching native method while holding NativeGameLib.GetSyncObj().
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;

public class GooglePlaySignIn {

    private static final String TAG = "GooglePlaySignIn";

    /**
     * Only this code is routed by OnActivityResult, and it is the code SignInManually passes to
     * startActivityForResult.
     */
    public static final int REQUEST_CODE_SIGNIN_MANUAL = 9001;
    public static final int REQUEST_CODE_ACHIEVEMENTS = 9003;
    public static final int REQUEST_CODE_LEADERBOARD = 9004;

    public interface GooglePlaySignInListener {
        public void OnSignInSuccess();
        public void OnSignInFailed();
        public void OnSignInStarted();
        public void OnManualSignInSuccess();
        public void OnManualSignInFailed(boolean userCancelled);
        public void OnManualSignInStarted();
        public void OnSignOutCompleted(boolean success);
    }

    // DoubleCheckedLocking singleton pattern
    private static volatile GooglePlaySignIn m_instance = null;

    private final int m_mainLayout;
    private final GoogleSignInOptions m_signInOptions;
    /**
     * This handler is bound to the main looper, so posted Started events and the cached-account
     * success run on the UI thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private GooglePlaySignInListener m_listener = null;

    public static GooglePlaySignIn GetInstance() {
        return m_instance;
    }

    /**
     * Only the first call builds the instance, so the snapshot scope, client id and layout are
     * fixed by that call. Later calls do nothing even with other arguments. GetInstance returns
     * null until this has run.
     */
    public static void Initialise(boolean enableSnapshots, Activity activity, int layoutID, int clientIdResId) {
        if(m_instance == null) {
            synchronized (GooglePlaySignIn.class) {
                if(m_instance == null) {
                    m_instance = new GooglePlaySignIn(enableSnapshots, activity, layoutID, clientIdResId);
                }
            }
        }
    }

    /**
     * Options start from the default games sign-in, add the snapshots scope when asked, and always
     * request a server auth code for the client id read from the clientIdResId resource. A cached
     * account that already passes HasPermissions gets its popups anchored at once.
     */
    private GooglePlaySignIn(boolean enableSnapshots, Activity activity, int layoutID, int clientIdResId) {
        m_mainLayout = layoutID;

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if(enableSnapshots) {
            builder.requestScopes(Games.SCOPE_GAMES_SNAPSHOTS);
        }
        builder.requestServerAuthCode(activity.getString(clientIdResId));
        m_signInOptions = builder.build();

        GoogleSignInAccount account = GetAccount(activity);
        if(HasPermissions(account)) {
            Log.d(TAG, "Signed in initially");
            SetViewForPopups(activity, account);
        }
    }

    private void LogManualSignInFailure(GoogleSignInResult result) {
        if (result == null) {
            Log.d(TAG, "Failed to sign in, result is null");
            return;
        }
        String errorMessage = result.getStatus().getStatusMessage();
        int errorCode = result.getStatus().getStatusCode();
        Log.d(TAG, "Failed to sign in, code = " + errorCode + ", message: " +
                ((errorMessage == null || errorMessage.isEmpty()) ? "<empty>" : errorMessage));
    }

    /**
     * Each Notify method follows this order: Java listener, if set, then the native callback, with
     * the sync lock held only around the native call.
     */
    private void NotifyManualSignInFailure(boolean userCancelled) {
        if(m_listener != null) {
            m_listener.OnManualSignInFailed(userCancelled);
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnManualSignInFailed(userCancelled);
        }
    }

    private void NotifyManualSignInStarted() {
        if(m_listener != null) {
            m_listener.OnManualSignInStarted();
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnManualSignInStarted();
        }
    }

    private void NotifyManualSignInSuccess() {
        if(m_listener != null) {
            m_listener.OnManualSignInSuccess();
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnManualSignInSuccess();
        }
    }

    private void NotifySignOutCompleted(boolean success) {
        if(m_listener != null) {
            m_listener.OnSignOutCompleted(success);
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnSignOutCompleted(success);
        }
    }

    private void NotifySilentSignInFailure() {
        if(m_listener != null) {
            m_listener.OnSignInFailed();
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnSignInFailed();
        }
    }

    private void NotifySilentSignInStarted() {
        if(m_listener != null) {
            m_listener.OnSignInStarted();
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnSignInStarted();
        }
    }

    private void NotifySilentSignInSuccess() {
        if(m_listener != null) {
            m_listener.OnSignInSuccess();
        }

        synchronized (NativeGameLib.GetSyncObj()) {
            OnSignInSuccess();
        }
    }

    /**
     * Other request codes are ignored. Initialise must have run first, because GetInstance() is
     * dereferenced without a check.
     */
    public static void OnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGNIN_MANUAL) {
            GetInstance().OnActivityResultInternal(activity, requestCode, resultCode, data);
        }
    }

    private void OnActivityResultInternal(Activity activity, int requestCode, int resultCode, Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Success needs a non-null, successful result and a result code other than
        // RESULT_CANCELED. For example, backing out of the chooser gives RESULT_CANCELED and
        // reports OnManualSignInFailed(true), while a failed status with RESULT_OK reports false.
        if (result != null && result.isSuccess() && resultCode != Activity.RESULT_CANCELED) {
            GoogleSignInAccount signedInAccount = result.getSignInAccount();
            if(signedInAccount != null) {
                SetViewForPopups(activity, signedInAccount);
            }
            Log.d(TAG, "Signed in manually.");
            NotifyManualSignInSuccess();

        } else {
            LogManualSignInFailure(result);
            NotifyManualSignInFailure(resultCode == Activity.RESULT_CANCELED);
        }
    }

    /**
     * If the activity has no view with the layout id from Initialise, popups are left unanchored
     * and nothing is reported.
     */
    private void SetViewForPopups(Activity activity, GoogleSignInAccount account) {
        View mainView = activity.findViewById(m_mainLayout);
        if(mainView != null) {
            Games.getGamesClient(activity, account).setViewForPopups(mainView);
        }
    }

    public GoogleSignInAccount GetAccount(Context ctx) {
        return GoogleSignIn.getLastSignedInAccount(ctx);
    }

    /**
     * Being signed in means a cached account, a non-null server auth code, and every scope in the
     * options. An account holding only the default games scope therefore fails once snapshots were
     * enabled.
     */
    public boolean HasPermissions(GoogleSignInAccount account) {
        return (account != null
                && account.getServerAuthCode() != null
                && GoogleSignIn.hasPermissions(account, m_signInOptions.getScopeArray()));
    }

    public boolean IsSignedIn(Context ctx) {
        GoogleSignInAccount account = GetAccount(ctx);
        return HasPermissions(account);
    }

    public void SetListener(GooglePlaySignInListener listener) {
        m_listener = listener;
    }

    /**
     * Started is posted first, and the cached-path success is posted to the same handler with zero
     * delay, so the listener sees Started before Success. Otherwise the silent sign-in result
     * arrives later from the task listener.
     */
    public void SignIn(Activity activity) {
        m_handler.postDelayed(this::NotifySilentSignInStarted, 0);
        final GoogleSignInAccount account = GetAccount(activity);
        if(HasPermissions(account)) {
            Log.d(TAG, "Already signed");

            m_handler.postDelayed(() -> {
                SetViewForPopups(activity, account);
                NotifySilentSignInSuccess();
            }, 0L);

        } else {
            GoogleSignInClient client = GoogleSignIn.getClient(activity, m_signInOptions);
            // This listener is registered against the activity, and the Tasks API drops it when
            // the activity stops. A silent sign-in finishing after that reports neither success
            // nor failure.
            client.silentSignIn().addOnCompleteListener(activity, task -> {
                if(task.isSuccessful()) {
                    Log.d(TAG, "Successfully signed in silently");
                    GoogleSignInAccount signedInAccount  = task.getResult();
                    if(signedInAccount != null) {
                        SetViewForPopups(activity, signedInAccount);
                    }
                    NotifySilentSignInSuccess();

                } else {
                    Log.d(TAG, "Failed to sign-in silently");
                    NotifySilentSignInFailure();
                }
            });
        }
    }

    /**
     * Only Started is reported here. Success or failure arrives only if the host activity forwards
     * its result to OnActivityResult.
     */
    public void SignInManually(Activity activity) {
        m_handler.postDelayed(this::NotifyManualSignInStarted, 0);
        GoogleSignInClient client = GoogleSignIn.getClient(activity, m_signInOptions);
        Intent signInIntent = client.getSignInIntent();
        activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGNIN_MANUAL);
    }

    public void SignOut(Activity activity) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, m_signInOptions);
        signInClient.signOut().addOnCompleteListener(task -> NotifySignOutCompleted(task.isSuccessful()));
    }

    /**
     * These native methods are invoked only from the Notify methods, under the NativeGameLib sync
     * object.
     */
    private native void OnSignInSuccess();
    private native void OnSignInFailed();
    private native void OnSignInStarted();
    private native void OnManualSignInSuccess();
    private native void OnManualSignInFailed(boolean userCancelled);
    private native void OnManualSignInStarted();
    private native void OnSignOutCompleted(boolean success);
}
