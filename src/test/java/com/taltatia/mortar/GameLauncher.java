package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game as a phone's host would and prints the log as it goes. Not part of the
 * test run; started by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
    @Test
    public void run() throws Exception
    {
        // Sends every Robolectric log line, engine calls included, to standard output so the run
        // can be followed as it happens.
        ShadowLog.stream = System.out;
        System.out.println("== start: launcher intent, surface the size of the display, frames until GameInit");
        GameRun run = GameRun.started();
        // Three more frames after GameInit, so the engine steps before any input arrives.
        run.frames(3);

        System.out.println("== touch down and up");
        run.touch(MotionEvent.ACTION_DOWN, 160, 235);
        run.touch(MotionEvent.ACTION_UP, 160, 235);
        run.frames(1);

        System.out.println("== BACK");
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        run.frames(2);
        // Only the latest dialog is checked; it is null when BACK opened none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== dialog showing: " + (dialog != null && dialog.isShowing()));

        System.out.println("== pause and resume");
        run.controller.pause();
        run.controller.resume();
        run.frames(1);

        System.out.println("== finish");
        // Pause comes before stop and destroy, the order the host uses when the game ends.
        run.controller.pause().stop().destroy();
        System.out.println("== finished: " + run.activity.isFinishing() + ", destroyed: " + run.activity.isDestroyed());
    }
}
