// Stand-in for the Google Play services Tasks API (not served): tasks complete with their result or exception, and listeners are called on the main thread.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T>
{
    void onComplete(Task<T> task);
}
