package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.Looper;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The editor is the second child of the view container, after the game view; with the keyboard
     * hidden there is none, so null is returned.
     */
    private static View editor(GameRun run)
    {
        FrameLayout container = run.activity.mViewContainer;
        return container.getChildCount() > 1 ? container.getChildAt(1) : null;
    }

    private static InputMethodManager imm(GameRun run)
    {
        return (InputMethodManager) run.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Test
    public void keyboardEditsReachTheEngineAndDoneHidesIt() throws Exception
    {
        GameRun run = GameRun.started();
        // Arguments are text, type, then left, top, right and bottom, so this gives margins 10 and
        // 20 and a size of 100 by 40 (110 - 10, 60 - 20).
        SoftKeyboard.ShowKeyboard("abc", 0, 10, 20, 110, 60);
        idle();

        View editor = editor(run);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) editor.getLayoutParams();
        assertEquals(List.of(10, 20, 100, 40), List.of(at.leftMargin, at.topMargin, at.width, at.height));
        assertTrue(shadowOf(imm(run)).isSoftInputVisible());

        EditorInfo info = new EditorInfo();
        InputConnection input = editor.onCreateInputConnection(info);
        // Type 0 gives only the auto-complete flag, with no class bits set.
        assertEquals(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, info.inputType);
        input.commitText("d", 1);
        // Committing "d" after "abc" sends the whole text "abcd" with selection 4 to 4.
        assertTrue(GameRun.engineLog().toString(), GameRun.engineLog().contains("onCommitText(abcd, 4, 4, -1, -1)"));

        // Done reaches the engine and also hides the soft keyboard.
        input.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(GameRun.engineLog().contains("keyboardProcessDone()"));
        assertFalse(shadowOf(imm(run)).isSoftInputVisible());

        // Selecting 1 to 2 leaves only "a" before the cursor.
        SoftKeyboard.SetSelectedRegion(1, 2);
        idle();
        assertEquals("a", input.getTextBeforeCursor(10, 0).toString());

        // Back is caught before the input method gets it and reported as a cancel.
        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(GameRun.engineLog().contains("keyboardProcessCancelled()"));

        // Hiding removes the editor from the container, not just the keyboard.
        SoftKeyboard.HideKeyboard();
        idle();
        assertEquals(null, editor(run));
    }

    @Test
    public void backAfterKeyboardDoneCancelsTheEditAndKeepsTheGame() throws Exception
    {
        GameRun run = GameRun.started();
        SoftKeyboard.ShowKeyboard("abc", 0, 10, 20, 110, 60);
        idle();
        // After done the keyboard is gone, so back arrives at the window; it must still cancel the
        // edit and must not finish the activity.
        editor(run).onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.activity.getWindow().getDecorView().dispatchKeyEventPreIme(back);
        run.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        assertTrue(GameRun.engineLog().contains("keyboardProcessCancelled()"));
        assertFalse(run.activity.isFinishing());
        SoftKeyboard.HideKeyboard();
        idle();
    }

    @Test
    public void keyboardTypesGiveNumericPasswordAndEmailEditors() throws Exception
    {
        GameRun run = GameRun.started();
        // Type 1 gives a numeric password editor and type 2 an email editor.
        SoftKeyboard.ShowKeyboard("", 1, 0, 0, 100, 40);
        idle();
        EditorInfo number = new EditorInfo();
        editor(run).onCreateInputConnection(number);
        SoftKeyboard.ShowKeyboard("", 2, 0, 0, 100, 40);
        idle();
        EditorInfo email = new EditorInfo();
        editor(run).onCreateInputConnection(email);

        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, number.inputType);
        assertEquals(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType);
        // Showing the keyboard again replaces the editor instead of adding a second one.
        assertEquals(2, run.activity.mViewContainer.getChildCount());
    }

    @Test
    public void gamepadsAreAttachedDetachedAndAnnouncedAgainAfterGameInit() throws Exception
    {
        // Built but not started, so no surface exists yet and GameInit has not run.
        GameRun run = new GameRun();
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        InputDevice keyboard = InputDeviceBuilder.newBuilder().setId(8).setName("Keys")
                .setSources(InputDevice.SOURCE_KEYBOARD).build();
        InputManager input = (InputManager) run.activity.getSystemService(Context.INPUT_SERVICE);
        shadowOf(input).addInputDevice(pad);
        shadowOf(input).addInputDevice(keyboard);
        // Only the gamepad is announced; the keyboard-only device 8 is ignored.
        run.activity.mAndroidGameControllerManager.onInputDeviceAdded(7);
        run.activity.mAndroidGameControllerManager.onInputDeviceAdded(8);
        assertEquals(List.of("onGameControllerAttach(7, Pad)"), GameRun.engineLog().stream().filter(s -> s.startsWith("onGameController")).toList());

        run.activity.mAndroidGameControllerManager.onInputDeviceRemoved(7);
        assertTrue(GameRun.engineLog().contains("onGameControllerDetach(7)"));

        // GameInit runs on a later frame, so frames are stepped until it shows up.
        run.renderer.onSurfaceCreated(GameRun.GL, null);
        run.renderer.onSurfaceChanged(GameRun.GL, 320, 470);
        while (!GameRun.engineLog().contains("GameInit()"))
        {
            run.frames(1);
        }
        List<String> log = GameRun.engineLog();
        // The gamepad's attach must come directly after GameInit in the log.
        assertEquals("onGameControllerAttach(7, Pad)", log.get(log.indexOf("GameInit()") + 1));
    }

    @Test
    public void audioPausesWithTheActivityOrTheScreenAndResumesOnPresenceOrTouch() throws Exception
    {
        GameRun run = GameRun.started();
        run.controller.pause();
        assertEquals(List.of("pauseAudioSL()"), audio());

        // Resume brings audio back, screen off pauses it, user present resumes it, and a touch
        // resumes it after the second screen off: six entries in all.
        run.controller.resume();
        run.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        run.activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        run.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        run.touch(android.view.MotionEvent.ACTION_DOWN, 10, 10);

        assertEquals(List.of("pauseAudioSL()", "resumeAudioSL()", "pauseAudioSL()", "resumeAudioSL()", "pauseAudioSL()", "resumeAudioSL()"), audio());
    }

    private static List<String> audio()
    {
        return GameRun.engineLog().stream().filter(s -> s.endsWith("AudioSL()")).toList();
    }

    @Test
    public void backgroundWorkRunsWhilePausedAndIsCancelledOnResume() throws Exception
    {
        GameRun run = GameRun.started();
        run.controller.pause();
        // Polls for up to 1000 x 10 ms (ten seconds) until the engine reports no work left; by
        // then DoBackgroundWork must have run exactly three times.
        for (int i = 0; i < 1000 && !GameRun.engineLog().contains("HasBackgroundWork() -> false"); i++)
        {
            Thread.sleep(10);
        }
        assertEquals(3, GameRun.engineLog().stream().filter(s -> s.equals("DoBackgroundWork()")).count());

        run.controller.resume();
        // Resuming cancels whatever background work is still queued.
        assertTrue(GameRun.engineLog().contains("CancelAllWork()"));
    }

    /** The device's audio parameters: Robolectric keeps them but answers no query of several keys. */
    @Implements(AudioManager.class)
    public static class DeviceAudioParameters extends ShadowAudioManager
    {
        @Implementation
        protected String getParameters(String keys)
        {
            // Builds "key=value;" for each requested key that is set and leaves unknown keys out,
            // so a query of "a;b" with only a set to 1 gives "a=1;".
            StringBuilder values = new StringBuilder();
            for (String key : keys.split(";"))
            {
                if (getParameter(key) != null)
                    values.append(key).append('=').append(getParameter(key)).append(';');
            }
            return values.toString();
        }
    }

    @Test
    @Config(shadows = DeviceAudioParameters.class)
    public void srsSoundSetsTheAudioParametersAndTellsItsState()
    {
        AudioManager audio = (AudioManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager shadow = (ShadowAudioManager) org.robolectric.shadow.api.Shadow.extract(audio);
        // Starting values enable 0, preset 3 and skip 0; DeinitSRS is expected to put preset and
        // enable back to them.
        audio.setParameters("srs_cfg:trumedia_enable=0;srs_cfg:trumedia_preset=3;srs_cfg:trumedia_skip=0;");
        SrsSound srs = new SrsSound();

        srs.InitSRS();
        assertEquals("1", shadow.getParameter("srs_cfg:trumedia_preset"));
        assertEquals("1", shadow.getParameter("srs_cfg:trumedia_skip"));
        srs.EnableSRS();
        assertEquals("1", shadow.getParameter("srs_cfg:trumedia_enable"));
        assertTrue(srs.IsEnabled());
        srs.DeinitSRS();
        assertEquals("3", shadow.getParameter("srs_cfg:trumedia_preset"));
        assertEquals("0", shadow.getParameter("srs_cfg:trumedia_enable"));
        assertFalse(srs.IsEnabled());
    }
}
