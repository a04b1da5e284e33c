// Stand-in for Google Play Games services v1 (not served): the signed-in local player's saved games live in memory for the process.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
    private byte[] mData;
    private boolean mClosed = false;

    public SnapshotContents(byte[] data)
    {
        mData = data.clone();
    }

    public byte[] readFully() throws IOException
    {
        if (mClosed)
            throw new IOException("snapshot contents are closed");
        return mData.clone();
    }

    /**
     * False once the snapshot has been committed or discarded.
     */
    public boolean writeBytes(byte[] data)
    {
        if (mClosed)
            return false;
        mData = data.clone();
        return true;
    }

    public void close()
    {
        mClosed = true;
    }

    public boolean isClosed()
    {
        return mClosed;
    }
}
