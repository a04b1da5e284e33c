package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MortarGameActivityTest
{
    /**
     * Index of the first call with the prefix, or -1 when none has it.
     */
    private static int indexOf(List<String> log, String prefix)
    {
        for (int i = 0; i < log.size(); i++)
        {
            if (log.get(i).startsWith(prefix))
                return i;
        }
        return -1;
    }

    private static long count(List<String> log, String prefix)
    {
        return log.stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void startInitialisesTheEngineInOrderThenSteps() throws Exception
    {
        GameRun run = GameRun.started();
        run.frames(2);

        assertTrue(run.activity.mViewContainer.getChildAt(0) instanceof MortarGameView);
        List<String> log = GameRun.engineLog();
        String files = run.activity.getFilesDir().getAbsolutePath() + "/";
        String cache = run.activity.getCacheDir().getAbsolutePath() + "/";
        int device = indexOf(log, "InitDeviceProperties()");
        int fileManager = indexOf(log, "InitFileManager(");
        int systemInit = indexOf(log, "SystemInit(320, 470, en)");
        // The splash goes as 256 pixels of 16 by 16 (16 × 16 = 256), its first pixel shown as
        // ARGB.
        int startup = indexOf(log, "SetStartupTexture([256 px, first 0xff224488], 16, 16, false)");
        int gameInit = indexOf(log, "GameInit()");
        int step = indexOf(log, "step()");
        // Required order: device properties, file manager, SystemInit with the 320 by 470 surface
        // and locale en, splash, GameInit, then stepping.
        assertTrue(log.toString(), device >= 0 && device < fileManager && fileManager < systemInit
                && systemInit < startup && startup < gameInit && gameInit < step);
        // The files and cache directories are passed with a trailing slash.
        assertTrue(log.get(fileManager), log.get(fileManager).contains(", " + files + ", " + cache + ", "));
        // Right after GameInit the splash is released by sending null, 0, 0.
        assertEquals("SetStartupTexture(null, 0, 0, false)", log.get(gameInit + 1));
        assertTrue(count(log, "step()") >= 2);
    }

    @Test
    public void resizeAfterInitSendsSystemInitWithTheNewSize() throws Exception
    {
        GameRun run = GameRun.started();
        // A new size after start sends SystemInit again, here with width and height swapped.
        run.renderer.onSurfaceChanged(GameRun.GL, 470, 320);

        assertTrue(GameRun.engineLog().contains("SystemInit(470, 320, en)"));
    }

    @Test
    public void lostContextResumesTheEngineWithTheSplashPixels() throws Exception
    {
        GameRun run = GameRun.started();
        // A second onSurfaceCreated acts as a lost context. The engine gets onResume with the
        // splash pixels, not GameInit again.
        run.renderer.onSurfaceCreated(GameRun.GL, null);
        long before = count(GameRun.engineLog(), "step()");
        run.frames(2);

        List<String> log = GameRun.engineLog();
        int resume = indexOf(log, "onResume([256 px, first 0xff224488], 16, 16, false)");
        assertTrue(log.toString(), resume >= 0 && indexOf(log, "onResumeStep()") > resume);
        // The resume frame does not step; stepping comes back once onResumeStep answers false.
        assertEquals(before + 1, count(log, "step()"));
    }

    @Test
    public void touchesReachTheEngineNormalisedWithTheirPointerIds() throws Exception
    {
        GameRun run = GameRun.started();
        View view = run.activity.mViewContainer.getChildAt(0);
        run.touch(MotionEvent.ACTION_DOWN, 80, 235);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = 80; at[0].y = 235; at[0].pressure = 1;
        at[1].x = 240; at[1].y = 47; at[1].pressure = 1;
        // Second pointer down at index 1, carried in the action's pointer index bits.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        run.touch(MotionEvent.ACTION_UP, 80, 235);

        List<String> touches = new ArrayList<String>();
        for (String call : GameRun.engineLog())
        {
            if (call.startsWith("touchEvent("))
                touches.add(call.replaceAll("touchEvent\\((\\d+), \\d+, (\\d+), ([\\d.]+), ([\\d.]+),.*", "$1 $2 $3 $4"));
        }
        // Each entry is action, pointer id, then x and y over the 320 by 470 surface: 80/320 =
        // 0.250, 235/470 = 0.500, 240/320 = 0.750, 47/470 = 0.100.
        assertEquals(List.of("0 0 0.250 0.500", "2 0 0.250 0.500", "0 1 0.750 0.100", "1 0 0.250 0.500"), touches);

        ((MortarGameView) view).SetInputEnabled(false);
        try
        {
            run.touch(MotionEvent.ACTION_DOWN, 80, 235);
            run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C);
            run.frames(1);
        }
        finally
        {
            ((MortarGameView) view).SetInputEnabled(true);
        }
        // Still only the four from before input was turned off.
        assertEquals(4, count(GameRun.engineLog(), "touchEvent("));
        assertEquals(-1, indexOf(GameRun.engineLog(), "keyEvent("));
    }

    @Test
    public void keysReachTheEngineOnTheNextFrameButNotDuringInit() throws Exception
    {
        GameRun run = new GameRun();
        // A key before GameInit is dropped, not held for later.
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        run.renderer.onSurfaceCreated(GameRun.GL, null);
        run.renderer.onSurfaceChanged(GameRun.GL, 320, 470);
        while (!GameRun.engineLog().contains("GameInit()"))
        {
            run.frames(1);
        }
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        // Volume keys never reach the engine; only B is counted below.
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Keys wait for the next frame; none has been sent yet.
        assertEquals(-1, indexOf(GameRun.engineLog(), "keyEvent("));

        run.frames(1);
        List<String> log = GameRun.engineLog();
        assertEquals(1, count(log, "keyEvent("));
        assertTrue(log.contains("keyEvent(" + KeyEvent.KEYCODE_B + ", true, false, -1)"));
    }

    private static AlertDialog backThenQuitDialog(GameRun run)
    {
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.frames(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(run.activity.getString(R.string.quit_message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backAsksTheEngineToQuitAndTheDialogEndsTheGame() throws Exception
    {
        GameRun run = GameRun.started();
        AlertDialog dialog = backThenQuitDialog(run);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void cancellingTheQuitDialogKeepsTheGame() throws Exception
    {
        GameRun run = GameRun.started();
        AlertDialog dialog = backThenQuitDialog(run);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        run.frames(2);

        assertFalse(dialog.isShowing());
        assertFalse(run.activity.isFinishing());
        // The engine asks once; no second dialog follows.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void restartStartsTheLauncherAgainAndEndsThisActivity() throws Exception
    {
        GameRun run = GameRun.started();
        run.activity.restartApp();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(MortarGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void lifecycleReachesListenersAndNotifiers() throws Exception
    {
        List<String> events = new ArrayList<String>();
        MortarActivityEventListener listener = new MortarActivityEventListener() {
            public void OnMortarActivityResult(Activity a, int req, int res, Intent data) { events.add("result " + req + " " + res); }
            public void OnMortarActivityResume(Activity a) { events.add("resume"); }
            public void OnMortarActivityPause(Activity a) { events.add("pause"); }
            public void OnMortarActivityStart(Activity a) { events.add("start"); }
            public void OnMortarActivityStop(Activity a) { events.add("stop"); }
            public void OnMortarActivityDestory(Activity a) { events.add("destroy"); }
            public void OnBackPressed() { events.add("back"); }
        };
        List<Activity> notified = new ArrayList<Activity>();
        MortarGameActivity.RegisterMortarActivityEventListener(listener);
        // Both lists are static and outlive the activity. The finally empties them even when an
        // assertion fails.
        MortarGameActivity.s_activityNotifiers.add(notified::add);
        try
        {
            GameRun run = new GameRun();
            Intent request = new Intent("pick");
            run.activity.startActivityForResult(request, 7);
            shadowOf(run.activity).receiveResult(request, Activity.RESULT_OK, new Intent());
            run.activity.onBackPressed();
            run.controller.pause().stop().destroy();

            // Result -1 is Activity.RESULT_OK. Listeners hear start and resume from setup, then
            // the result, back and teardown in that order.
            assertEquals(List.of("start", "resume", "result 7 -1", "back", "pause", "stop", "destroy"), events);
            // Notifiers are called with this activity twice over its life.
            assertEquals(List.of(run.activity, run.activity), notified);
        }
        finally
        {
            MortarGameActivity.UnregisterMortarActivityEventListener(listener);
            MortarGameActivity.s_activityNotifiers.clear();
        }
    }

    @Test
    public void licenceIsCheckedOnceAfterSystemInitAndRefusalEndsTheGame() throws Exception
    {
        GameRun run = GameRun.started();
        run.frames(3);

        List<String> all = new ArrayList<String>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs())
        {
            if (item.tag.equals("engine") || item.tag.equals("LicenseChecker"))
                all.add(item.msg);
        }
        assertEquals(1, count(all, "Checking licence"));
        // Checked once, after SystemInit, even across three extra frames.
        assertTrue(indexOf(all, "SystemInit(") < indexOf(all, "Checking licence"));

        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(run.activity.getString(R.string.license_refused_message), shadowOf(refused).getMessage().toString());
        // The refusal cannot be cancelled; its only way out is the button that ends the game.
        assertFalse(shadowOf(refused).isCancelable());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void renderThreadQueuesRunOnTheNextFrameUnderTheLock() throws Exception
    {
        GameRun run = GameRun.started();
        List<String> ran = new ArrayList<String>();
        // A task must run while holding the sync object's lock, which the logged true shows.
        NativeGameLib.queueNativeThreadTask(() -> ran.add("task " + Thread.holdsLock(NativeGameLib.GetSyncObj())));
        MortarGameActivity.QueueEventOnRenderThread(() -> ran.add("event"));
        assertTrue(ran.isEmpty());

        run.frames(1);
        // On the frame, events queued for the render thread run before native tasks.
        assertEquals(List.of("event", "task true"), ran);
        run.frames(1);
        // Neither runs again on a later frame; each queue is emptied as it runs.
        assertEquals(2, ran.size());
    }
}
