// Stand-in for Google Play Games services v1 (not served): the signed-in local player's games data lives in memory for the process.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T mData;

    AnnotatedData(T data)
    {
        mData = data;
    }

    public T get()
    {
        return mData;
    }
}
