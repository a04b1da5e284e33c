package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for a test or a run: starts the launcher activity from the manifest's MAIN
 * intent and drives the game view's renderer as the GL thread would, with a GL10 that draws nothing.
 */
public class GameRun
{
    /**
     * Answers every call with false, 0 or null by return type, so the renderer runs without a GL
     * context. A method returning another primitive gets null, which the proxy turns into a
     * NullPointerException.
     */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);

    public final ActivityController<? extends MortarGameActivity> controller;
    public final MortarGameActivity activity;
    public final GLSurfaceView.Renderer renderer;

    public GameRun() throws Exception
    {
        this(null);
    }

    /** Started with the given extras on the launch intent, as a link or a notification starts it. */
    @SuppressWarnings("unchecked")
    public GameRun(android.os.Bundle extras) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's MAIN/LAUNCHER entry gives the intent. The activity class is read from it,
        // so runs follow whichever activity the manifest names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null)
            launch.putExtras(extras);
        Class<? extends MortarGameActivity> launcher = (Class<? extends MortarGameActivity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before any frame is
        // drawn.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        // Read from the view's private field m_renderer; renaming that field breaks every run.
        renderer = ReflectionHelpers.getField(activity.mViewContainer.getChildAt(0), "m_renderer");
    }

    /** Starts the game on a surface the size of the display and plays frames until GameInit has reached the engine. */
    public static GameRun started() throws Exception
    {
        GameRun run = new GameRun();
        android.view.Display display = run.activity.getWindowManager().getDefaultDisplay();
        // Created, then changed, as GLSurfaceView calls them, before the first frame.
        run.renderer.onSurfaceCreated(GL, null);
        run.renderer.onSurfaceChanged(GL, display.getWidth(), display.getHeight());
        // At most 1000 frames 5 ms apart, since init may finish on another thread. If GameInit
        // never appears it returns without error and the caller's assertions report it.
        for (int i = 0; i < 1000 && !engineLog().contains("GameInit()"); i++)
        {
            run.frames(1);
            Thread.sleep(5);
        }
        run.frames(1);
        return run;
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            renderer.onDrawFrame(GL);
            // Idling after each frame runs what the frame posted to the UI thread, such as
            // dialogs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Single pointer only, with down time equal to event time; coordinates are view pixels.
        activity.mViewContainer.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void key(int action, int keyCode)
    {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        // Idling runs what the key posted. The engine hears the key only on a later frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the engine so far, one call a line. */
    public static List<String> engineLog()
    {
        List<String> calls = new ArrayList<String>();
        // The "engine" tag holds every call of the current test, so the list only grows as the
        // test goes on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
        {
            calls.add(item.msg);
        }
        return calls;
    }
}
