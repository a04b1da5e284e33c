package com.taltatia.mortar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.vending.licensing.LicenseChecker;
import com.pribelix.android.sdk.exception.LibraryInitialisationException;
import com.taltatia.bricknet.BackgroundWebRequest;
import com.taltatia.bricknet.FacebookAndroid;
import com.taltatia.bricknet.GoogleAndroidDelegate;
import com.taltatia.bricknet.GoogleDeepLinkService;
import com.taltatia.bricknet.GooglePlayAppStoreUtils;
import com.taltatia.bricknet.TwitterAndroid;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The game's activity: it holds the game view, hands its lifecycle on to the registered listeners and
 * answers the render thread's requests (quit, restart, shutdown, licence check).
 */
public class MortarGameActivity extends Activity implements TextInputListener
{
    private static final String TAG = "MortarGameActivity";
    /**
     * Ids for onCreateDialog; the two must stay different.
     */
    private static final int DIALOG_QUIT = 1;
    private static final int DIALOG_BILLING_UNAVAILABLE = 2;

    /**
     * Set in onCreate and not cleared in onDestroy; static services and the touch handler read it.
     */
    public static MortarGameActivity sActivity = null;
    /**
     * Copy-on-write, so a notifier added during notifyActivity does not break the loop. Each
     * notifier sees the activity at create and on every resume.
     */
    public static final List<ActivityNotifier> s_activityNotifiers = new CopyOnWriteArrayList<ActivityNotifier>();
    /**
     * Copy-on-write, so a listener may register or unregister during a lifecycle call; the change
     * takes effect from the next event.
     */
    private static final List<MortarActivityEventListener> s_eventListeners = new CopyOnWriteArrayList<MortarActivityEventListener>();
    /**
     * Filled from any thread and drained only by waitForPendingEvents.
     */
    private static final ConcurrentLinkedQueue<Runnable> s_renderThreadEvents = new ConcurrentLinkedQueue<Runnable>();

    public FrameLayout mViewContainer = null;
    public AndroidGameControllerManager mAndroidGameControllerManager = null;
    private IMortarGameView mGameView = null;
    public ConsentManagementPlatform mConsentManagementPlatform = null;
    private AppBackgroundWorkManager mAppBackgroundWorkManager = null;

    // The screen going off and the user coming back pause and resume the game's audio.
    private final BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            {
                SoundStateManager.onRecieveScreenOff();
            }
            else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
            {
                SoundStateManager.onRecieveUserPresent();
            }
        }
    };

    public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener)
    {
        s_eventListeners.add(listener);
    }

    public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener)
    {
        s_eventListeners.remove(listener);
    }

    /**
     * Runs the event on the render thread at the start of its next frame.
     */
    public static void QueueEventOnRenderThread(Runnable event)
    {
        // May be called from any thread; the queue needs no lock.
        s_renderThreadEvents.add(event);
    }

    /**
     * Called by the renderer at the start of every frame.
     */
    public void waitForPendingEvents()
    {
        Runnable event;
        // Events queued while the queue drains run in the same pass, so an event that keeps
        // queueing itself keeps this loop from ending.
        while ((event = s_renderThreadEvents.poll()) != null)
        {
            event.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The static holders are set before anything below is built, so code built here can
        // already read them.
        sActivity = this;
        Advertising.activity = this;
        Advertising.handler = new Handler(Looper.getMainLooper());

        mViewContainer = new FrameLayout(this);
        mGameView = MortarGameView.Construct(this, this);
        SurfaceView surfaceView = mGameView.getSurfaceView();
        mViewContainer.addView(surfaceView);
        setContentView(mViewContainer);
        // Keys go to the focused game view, which hands them to the game.
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();
        PushServiceUtilities.activity = this;
        // Null when the launching intent carries no extras.
        PushServiceUtilities.lastBundle = getIntent().getExtras();
        BackgroundWebRequest.setActivity(this);
        GooglePlayAppStoreUtils.setActivity(this);
        GoogleAndroidDelegate.onCreate(savedInstanceState, this);
        GoogleDeepLinkService.handleDeepLink(getIntent());
        mConsentManagementPlatform = new GoogleCMP(this);
        FacebookAndroid.onCreate(savedInstanceState, this);
        TwitterAndroid.setActivity(this);
        Provider_FirebaseBackend.setActivity(this);
        Provider_AppsFlyerBackend.SetActivity(this);
        PribeLixManager.onCreate(this);
        // Must come after PribeLixManager.onCreate; before the game sets its app key, the call
        // only logs.
        HandlePribeLixIntent(getIntent());
        SamsungCarnivalManager.setActivity(this);
        SamsungCarnivalManager.onCreate(savedInstanceState);
        SoftKeyboard.Prepare(mGameView);
        SoftKeyboard.setTextInputListener(this);

        mAndroidGameControllerManager = new AndroidGameControllerManager(this);
        mAppBackgroundWorkManager = new AppBackgroundWorkManager(Executors.newSingleThreadExecutor());
        IntentFilter screenState = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenState.addAction(Intent.ACTION_USER_PRESENT);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mScreenStateReceiver, screenState);

        // Runs last, so notifiers see a fully built activity.
        notifyActivity();
    }

    /**
     * A notification tapped while the game runs brings its extras here.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent rather than the launching one.
        setIntent(intent);
        PushServiceUtilities.lastBundle = intent.getExtras();
        GoogleDeepLinkService.handleDeepLink(intent);
        HandlePribeLixIntent(intent);
    }

    /**
     * A notification's phash for the messaging SDK; before the game has set its app key there is no SDK yet.
     */
    private static void HandlePribeLixIntent(Intent intent)
    {
        // Only a missing app key is caught; any other exception from the SDK reaches the caller.
        try
        {
            PribeLixManager.HandleIntent(intent);
        }
        catch (LibraryInitialisationException e)
        {
            Log.i(TAG, "No messaging app key yet: " + e.getMessage());
        }
    }

    @Override
    public void onCommitText(String text, int selectionStart, int selectionEnd, int composeStart, int composeEnd)
    {
        NativeGameLib.onCommitText(text, selectionStart, selectionEnd, composeStart, composeEnd);
    }

    private void notifyActivity()
    {
        for (ActivityNotifier notifier : s_activityNotifiers)
        {
            notifier.setActivity(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAndroidDelegate.onStart();
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityStart(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((GLSurfaceView)mGameView.getSurfaceView()).onResume();
        mAndroidGameControllerManager.onResume();
        mAppBackgroundWorkManager.OnGoingForeground();
        PribeLixManager.onResume();
        SamsungCarnivalManager.onResume();
        // Notifiers hear of the activity again on every resume, not only at create.
        notifyActivity();
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ((GLSurfaceView)mGameView.getSurfaceView()).onPause();
        SoundStateManager.onPause();
        mAndroidGameControllerManager.onPause();
        mAppBackgroundWorkManager.OnGoingBackground();
        PribeLixManager.onPause();
        SamsungCarnivalManager.onPause();
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityPause(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAndroidDelegate.onStop();
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityStop(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Listeners are told before the screen receiver is unregistered and before
        // super.onDestroy.
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityDestory(this);
        }
        unregisterReceiver(mScreenStateReceiver);
        FacebookAndroid.onDestroy();
        super.onDestroy();
    }

    /**
     * Hands BACK to the listeners only: the engine decides on quitting and asks for the quit dialog.
     */
    @Override
    public void onBackPressed()
    {
        // Super is not called, so BACK never finishes the activity by itself.
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results are passed on only once a GooglePlaySignIn instance exists.
        if (GooglePlaySignIn.GetInstance() != null)
        {
            GooglePlaySignIn.OnActivityResult(this, requestCode, resultCode, data);
        }
        GoogleAndroidDelegate.onActivityResult(requestCode, resultCode, data);
        FacebookAndroid.onActivityResult(requestCode, resultCode, data);
        SamsungCarnivalManager.onActivityResult(requestCode, resultCode, data);
        for (MortarActivityEventListener listener : s_eventListeners)
        {
            listener.OnMortarActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // An information dialog: OK only closes it.
        if (id == DIALOG_BILLING_UNAVAILABLE)
        {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.billing_unavailable_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        if (id != DIALOG_QUIT)
        {
            // Ids other than these two go to the platform's default.
            return super.onCreateDialog(id);
        }

        return new AlertDialog.Builder(this)
                .setMessage(R.string.quit_message)
                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shutdownApp();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Ends the game; called on the render thread.
     */
    public void shutdownApp()
    {
        Log.i(TAG, "Shutting down");
        // finish runs on the UI thread; the render thread only posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Starts the game again from its launcher activity and ends this one; called on the render thread.
     */
    public void restartApp()
    {
        Log.i(TAG, "Restarting");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // NEW_TASK with CLEAR_TASK empties the current task before the launcher activity
                // starts, so no old activity remains behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Finished after the new activity is started.
                finish();
            }
        });
    }

    /**
     * Asks Google Play whether this copy is licensed; called once on the render thread after SystemInit.
     * A refusal tells the player and ends the game.
     */
    public void doLicenseCheck()
    {
        // Under StrictPolicy, only a LICENSED answer reaches allow. Any other result, including
        // one that asks to retry, goes to dontAllow.
        LicenseChecker checker = new LicenseChecker(this, new StrictPolicy(), getString(R.string.mortar_google_play_license_key));
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                Log.i(TAG, "Licence check allowed: " + reason);
            }

            @Override
            public void dontAllow(int reason) {
                Log.w(TAG, "Licence check refused: " + reason);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be cancelled, so quitting is the only way out.
                        new AlertDialog.Builder(MortarGameActivity.this)
                                .setTitle(R.string.license_refused_title)
                                .setMessage(R.string.license_refused_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shutdownApp();
                                    }
                                })
                                .show();
                    }
                });
            }

            @Override
            public void applicationError(int errorCode) {
                // An application error is only logged, and the game keeps running.
                Log.e(TAG, "Licence check error: " + errorCode);
            }
        });
    }
}
