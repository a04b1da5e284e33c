// Stand-in for the Google Play services Tasks API (not served): tasks complete with their result or exception, and listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T>
{
    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());

    private boolean mComplete = false;
    private T mResult = null;
    private Exception mException = null;
    private final List<Runnable> mWaiting = new ArrayList<Runnable>();

    Task()
    {
    }

    synchronized void complete(T result, Exception exception)
    {
        mResult = result;
        mException = exception;
        mComplete = true;
        for (Runnable call : mWaiting)
            s_mainHandler.post(call);
        mWaiting.clear();
    }

    public synchronized boolean isComplete()
    {
        return mComplete;
    }

    public synchronized boolean isSuccessful()
    {
        return mComplete && mException == null;
    }

    /**
     * Throws when the task failed, as the real one does.
     */
    public synchronized T getResult()
    {
        // Failure throws IllegalStateException, not RuntimeExecutionException, and an incomplete
        // task gives null, where the real one throws.
        if (mException != null)
            throw new IllegalStateException(mException);
        return mResult;
    }

    public synchronized Exception getException()
    {
        return mException;
    }

    private synchronized void whenComplete(Runnable call)
    {
        if (mComplete)
            s_mainHandler.post(call);
        else
            mWaiting.add(call);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
    {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /**
     * The listener is dropped if the activity has finished by the time the task completes.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener)
    {
        whenComplete(() -> {
            if (!activity.isFinishing())
                listener.onComplete(this);
        });
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
    {
        whenComplete(() -> {
            if (isSuccessful())
                listener.onSuccess(mResult);
        });
        return this;
    }
}
