package com.taltatia.mortar;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The engine's native entry points, with the lock and the task queue that Java code shares with the
 * render thread.
 */
public class NativeGameLib
{
    /**
     * The one lock that queued tasks and off-thread native calls share.
     */
    private static final Object s_syncObj = new Object();
    private static final ConcurrentLinkedQueue<Runnable> s_nativeThreadTasks = new ConcurrentLinkedQueue<Runnable>();

    /**
     * The one lock that every native call made off the render thread holds.
     */
    public static Object GetSyncObj()
    {
        return s_syncObj;
    }

    /**
     * Queues a task to run on the render thread at the next frame.
     */
    public static void queueNativeThreadTask(Runnable task)
    {
        s_nativeThreadTasks.add(task);
    }

    /**
     * Runs the queued tasks on the render thread, each under the lock.
     */
    public static void runNativeThreadTasks()
    {
        Runnable task;
        // Tasks queued while this loop drains run in the same pass.
        while ((task = s_nativeThreadTasks.poll()) != null)
        {
            // The lock is taken per task, so another thread's native call can run between two
            // tasks.
            synchronized (s_syncObj)
            {
                task.run();
            }
        }
    }

    /**
     * Every native method here needs the library that MortarApplication loads in its static block.
     */
    public static native int GLESVersion();
    public static native void InitDeviceProperties();
    public static native void InitFileManager(String apkPath, String savePath, String cachePath, String externalPath, boolean useExternal);
    public static native void SystemInit(int width, int height, String language);
    public static native void GameInit();
    public static native boolean step();
    public static native boolean gameRequestedQuit();
    public static native boolean gameRequestedRestart();
    public static native void onResume(int[] pixels, int width, int height, boolean hasAlpha);
    public static native boolean onResumeStep();
    public static native void SetStartupTexture(int[] pixels, int width, int height, boolean hasAlpha);

    public static native void keyEvent(int keyCode, boolean down, boolean canceled, int deviceId);
    /**
     * x and y are fractions of the display size, as MultiTouchInputHandler computes them.
     */
    public static native void touchEvent(int action, long timeMs, int pointer, float x, float y, float pressure, float size);
    public static native void onGameControllerAttach(int deviceId, String name);
    public static native void onGameControllerDetach(int deviceId);
    public static native void onViewInsetsUpdated(int left, int right, int top, int bottom);

    public static native void pauseAudioSL();
    public static native void resumeAudioSL();

    public static native void keyboardProcessCancelled();
    public static native boolean keyboardProcessDone();
    public static native void onCommitText(String text, int selectionStart, int selectionEnd, int composeStart, int composeEnd);

    public static native String getSettingDescription(String name);
    public static native int getSettingValue(String name);
    public static native boolean setSettingValue(String name, int value);

    public static native void PushRegisterSuccess(String registrationId);

    public static native long CreateMessage(String type, String from, String to);
    public static native void AddIntValueToMessage(long message, String key, int value);
    public static native void AddStringValueToMessage(long message, String key, String value);
    public static native void DispatchMessage(long message);
}
