/*
 * Runs the game from the GL render thread. Each Render call first advances a staged start-up: GL
 * states and a background device-properties task, then file paths, native SystemInit and the
 * license check. Only once that reports done does Render initialise the game, feed queued key
 * events to native code and step it. Key events may come from another thread through
 * RegisterKeyEvent into a list guarded by its own lock. A failed step or a restart request sets
 * isFinished, after which Render does nothing.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameManager
{
    private MortarGameActivity mActivity = null;
    private Context mContext = null;
    private List<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();
    private InitializationState mSystemInitializeState = InitializationState.Uninitialized;
    private enum InitializationState {
        Uninitialized,
        DoDevicePropertiesInit,
        FinializeInit,
        Initialized
    }
    /**
     * Moves to the next enum constant by ordinal, so declaration order is the start-up order.
     * Calling this at Initialized would index past the end and throw.
     */
    private void IncrementSystemInitState()
    {
        mSystemInitializeState = InitializationState.values()[mSystemInitializeState.ordinal()+1];
    }
    private DevicePropertiesInitTask mDevicePropertiesInitTask = null;
    /**
     * Passed to native SystemInit if onSurfaceChanged has not reported a real size by the time
     * start-up finishes.
     */
    private int mWidth = 40, mHeight = 40;
    private boolean isFinished = false;
    private boolean isGameInitialized = false;
    private boolean mIsResuming = false;

    /**
     * Runs InitDeviceProperties off the render thread, so frames keep returning while it works.
     * Being static, it holds no reference to the GameManager.
     */
    private static class DevicePropertiesInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            NativeGameLib.InitDeviceProperties();
            return null;
        }
    }
    public GameManager(Context context, MortarGameActivity activity)
    {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Collects four directories and passes them to native code in the order APK, save, cache,
     * external. The save path falls back to dataDir/files/ when the files dir cannot be found or
     * created. Cache and external stay null when unavailable, and each path found ends with a
     * slash.
     */
    private void initFileSystem(Context context)
    {
        ApplicationInfo ai = context.getApplicationInfo();
        String[] dirPaths = new String[4];

        dirPaths[0] = null;
        dirPaths[1] = null;
        dirPaths[2] = null;
        dirPaths[3] = ai.sourceDir;

        File saveDir = context.getFilesDir();
        if (saveDir != null && (saveDir.exists() || saveDir.mkdirs()))
        {
            dirPaths[0] = saveDir.getAbsolutePath() + "/";
        }
        else
        {
            dirPaths[0] = ai.dataDir + "/files/";
        }

        Log.i("taltatia.Mortar.info", "Save file dir:  "+dirPaths[0]);

        File cacheDir = context.getCacheDir();
        if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs()))
        {
            dirPaths[1] = cacheDir.getAbsolutePath() + "/";
            Log.i("taltatia.Mortar.info", "Cache file dir: " + dirPaths[1]);
        }
        else
        {
            Log.i("taltatia.Mortar.info", "Cache file dir: <NONE>");
        }

        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir != null && (externalDir.exists() || externalDir.mkdirs()))
        {
            dirPaths[2] = externalDir.getAbsolutePath() + "/";
            Log.i("taltatia.Mortar.info", "External storage dir: " + dirPaths[2]);
        }
        else
        {
            Log.i("taltatia.Mortar.info", "External storage dir: <NONE>");
        }

        NativeGameLib.InitFileManager(dirPaths[3], dirPaths[0], dirPaths[1], dirPaths[2], false);
    }

    public void GameInit()
    {
        // The flag makes native GameInit and the controller manager's post-init hook run once.
        if (isGameInitialized == false)
        {
            NativeGameLib.GameInit();
            isGameInitialized = true;

            if (mActivity.mAndroidGameControllerManager != null)
            {
                mActivity.mAndroidGameControllerManager.onPostGameInit();
            }
        }
    }

    public void RegisterKeyEvent(KeyEvent event)
    {
        synchronized(mKeyEvents) {
            mKeyEvents.add(event);
        }
    }

    public void Render(GL10 gl) {
        if (isFinished)
        {
            return;
        }

        if(!SystemInit(gl))
        {
            return;
        }

        if (isGameInitialized == false)
        {
            GameInit();
        }

        // Set the default render states
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // Render the game
        if (mIsResuming)
        {
            // While resuming, each frame runs one native resume step until it returns false.
            // Queued key events wait, and the game is not stepped.
            mIsResuming = NativeGameLib.onResumeStep();
            return;
        }

        // Drains the queue under the same lock RegisterKeyEvent uses, so no event is added
        // mid-iteration.
        synchronized(mKeyEvents) {
            for( KeyEvent event: mKeyEvents )
            {
                int keyCode = event.getKeyCode();
                boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
                boolean canceled = (event.getFlags() & KeyEvent.FLAG_CANCELED) != 0;
                int deviceId = event.getDeviceId();
                NativeGameLib.keyEvent(keyCode, down, canceled, deviceId);
            }

            mKeyEvents.clear();
        }

        // Run all native defined tasks
        NativeGameLib.runNativeThreadTasks();

        // A false step shuts the app down, and isFinished makes later Render calls return at once.
        if(!NativeGameLib.step())
        {
            mActivity.shutdownApp();
            isFinished = true;
        }

        // Should we quit
        if( NativeGameLib.gameRequestedQuit() )
        {
            // The quit dialog (id 1) has to be shown from the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.showDialog(1);
                }
            });
        }

        // Should we restart app
        if (NativeGameLib.gameRequestedRestart()) {
            mActivity.restartApp();
            isFinished = true;
        }
    }

    /**
     * Each stage advances the state and recurses, so stages run back to back in one call; only
     * DoDevicePropertiesInit can stop early. For example, the first frame starts the task and
     * returns false while it runs. The first frame after it finishes runs FinializeInit, reaches
     * Initialized and returns true.
     */
    public boolean SystemInit(GL10 gl)
    {
        switch(mSystemInitializeState)
        {
            case Uninitialized:
                try {
                    // Loads and statically initialises these classes by name; any Throwable, such
                    // as the class being absent, is ignored.
                    Class.forName("com.taltatia.mortar.KeyStore", true, getClass().getClassLoader());
                } catch (Throwable t) {
                }
                try {
                    Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, getClass().getClassLoader());
                } catch (Throwable t) {
                }

                // Turn off OGL states for OGLES1/2 compatibility
                if (NativeGameLib.GLESVersion() == 1)
                {
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
                }

                // Set some opengl states
                gl.glFrontFace(GL10.GL_CCW);
                gl.glDisable(GL10.GL_BLEND);
                gl.glDisable(GL10.GL_CULL_FACE);

                //run a thread to init device properties as they require long sync calls with native code
                mDevicePropertiesInitTask = new DevicePropertiesInitTask();
                mDevicePropertiesInitTask.execute();


                IncrementSystemInitState();
                return SystemInit(gl);
            case DoDevicePropertiesInit:
                // Returns false each frame until the background task has finished, then drops the
                // task reference.
                if (mDevicePropertiesInitTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                }
                mDevicePropertiesInitTask = null;
                IncrementSystemInitState();
                return SystemInit(gl);
            case FinializeInit:
                // Set the backend files dir
                initFileSystem(mContext);

                Log.i("taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage());
                NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());

                mActivity.doLicenseCheck();

                // Clean out any key events which we don't want
                synchronized(mKeyEvents) {
                    // Drops key events that queued up during start-up.
                    mKeyEvents.clear();
                }

                IncrementSystemInitState();
                return SystemInit(gl);
            case Initialized:
                return true;
            default:
                throw new Error("Something really bad has happened and our system initialization state is completely busted");
        }
    }

    /**
     * Always records the size. Before Initialized, the FinializeInit stage picks it up instead of
     * it being sent now.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        if( mSystemInitializeState == InitializationState.Initialized)
        {
            NativeGameLib.SystemInit(width, height, Locale.getDefault().getLanguage());
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // A surface created after start-up means the GL context was recreated, so the game enters
        // the resume phase with the splash pixels reloaded and sound resumed. On first creation,
        // SystemInit does the setup instead.
        if( mSystemInitializeState == InitializationState.Initialized)
        {
            mIsResuming = true;

            //load the stashed splash
            SplashScreen.RawPixelData data = new SplashScreen.RawPixelData();
            data.Load(mContext, R.raw.splash);

            NativeGameLib.onResume(data.Pixels, data.Width, data.Height, data.HasAlpha);
            SoundStateManager.onResume();
        }
    }
}
