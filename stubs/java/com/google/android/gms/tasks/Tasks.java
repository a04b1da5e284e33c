// Stand-in for the Google Play services Tasks API (not served): tasks complete with their result or exception, and listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Tasks
{
    private Tasks()
    {
    }

    public static <T> Task<T> forResult(T result)
    {
        Task<T> task = new Task<T>();
        task.complete(result, null);
        return task;
    }

    public static <T> Task<T> forException(Exception exception)
    {
        Task<T> task = new Task<T>();
        task.complete(null, exception);
        return task;
    }

    /**
     * Runs the callable on the main thread, as the real one does.
     */
    public static <T> Task<T> call(Callable<T> callable)
    {
        Task<T> task = new Task<T>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try
            {
                task.complete(callable.call(), null);
            }
            catch (Exception e)
            {
                task.complete(null, e);
            }
        });
        return task;
    }
}
