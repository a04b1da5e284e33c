// Stand-in for Google Play Games services v1 (not served): the signed-in local player's saved games live in memory for the process.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
    public static final SnapshotMetadataChange EMPTY_CHANGE = new Builder().build();

    final String mDescription;
    final Long mPlayedTimeMillis;
    final Long mProgressValue;

    private SnapshotMetadataChange(String description, Long playedTimeMillis, Long progressValue)
    {
        mDescription = description;
        mPlayedTimeMillis = playedTimeMillis;
        mProgressValue = progressValue;
    }

    public static final class Builder
    {
        private String mDescription = null;
        private Long mPlayedTimeMillis = null;
        private Long mProgressValue = null;

        public Builder setDescription(String description)
        {
            mDescription = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis)
        {
            mPlayedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue)
        {
            mProgressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(mDescription, mPlayedTimeMillis, mProgressValue);
        }
    }
}
