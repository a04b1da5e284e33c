// Stand-in for Google Play Games services v1 (not served): the signed-in local player's saved games live in memory for the process.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;
    private final int mBaseVersion;

    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents, int baseVersion)
    {
        mMetadata = metadata;
        mContents = contents;
        mBaseVersion = baseVersion;
    }

    public SnapshotMetadata getMetadata()
    {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents()
    {
        return mContents;
    }

    /** The saved version this snapshot was opened from. */
    public int getBaseVersion()
    {
        return mBaseVersion;
    }
}
