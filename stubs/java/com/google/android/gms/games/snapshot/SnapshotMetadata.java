// Stand-in for Google Play Games services v1 (not served): the signed-in local player's saved games live in memory for the process.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
    private final String mSnapshotId;
    private final String mDescription;
    private final long mPlayedTimeMillis;
    private final long mProgressValue;

    public SnapshotMetadata(String snapshotId, String description, long playedTimeMillis, long progressValue)
    {
        mSnapshotId = snapshotId;
        mDescription = description;
        mPlayedTimeMillis = playedTimeMillis;
        mProgressValue = progressValue;
    }

    public String getSnapshotId() { return mSnapshotId; }

    public String getDescription() { return mDescription; }

    public long getPlayedTime() { return mPlayedTimeMillis; }

    public long getProgressValue() { return mProgressValue; }

    public SnapshotMetadata with(SnapshotMetadataChange change)
    {
        return new SnapshotMetadata(mSnapshotId,
                change.mDescription != null ? change.mDescription : mDescription,
                change.mPlayedTimeMillis != null ? change.mPlayedTimeMillis : mPlayedTimeMillis,
                change.mProgressValue != null ? change.mProgressValue : mProgressValue);
    }
}
