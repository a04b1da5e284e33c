// Stand-in for Google Play Games services v1 (not served): the signed-in local player's saved games live in memory for the process.
// A commit made from an older version than the saved one is a conflict, handed back by the next open until
// it is resolved.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SnapshotsClient
{
    public static final int RESOLUTION_POLICY_MANUAL = -1;

    public static class DataOrConflict<T>
    {
        private final T mData;
        private final SnapshotConflict mConflict;

        DataOrConflict(T data, SnapshotConflict conflict)
        {
            mData = data;
            mConflict = conflict;
        }

        public boolean isConflict() { return mConflict != null; }

        public SnapshotConflict getConflict() { return mConflict; }

        public T getData() { return mData; }
    }

    public static class SnapshotConflict
    {
        private final String mConflictId = UUID.randomUUID().toString();
        private final Snapshot mServer;
        private final Snapshot mConflicting;
        private final SnapshotContents mResolution = new SnapshotContents(new byte[0]);

        SnapshotConflict(Snapshot server, Snapshot conflicting)
        {
            mServer = server;
            mConflicting = conflicting;
        }

        public String getConflictId() { return mConflictId; }

        public Snapshot getSnapshot() { return mServer; }

        public Snapshot getConflictingSnapshot() { return mConflicting; }

        public SnapshotContents getResolutionSnapshotContents() { return mResolution; }
    }

    /** A saved game as stored: its bytes, metadata, version and an unresolved conflict. */
    private static class Saved
    {
        byte[] data = new byte[0];
        SnapshotMetadata metadata;
        int version = 0;
        SnapshotConflict conflict = null;
    }

    private static final Map<String, Map<String, Saved>> s_byPlayer = new HashMap<String, Map<String, Saved>>();

    private final Map<String, Saved> mSaved;

    SnapshotsClient(GoogleSignInAccount account)
    {
        synchronized (s_byPlayer)
        {
            mSaved = s_byPlayer.computeIfAbsent(account.getId(), id -> new HashMap<String, Saved>());
        }
    }

    private static Snapshot open(Saved saved)
    {
        return new Snapshot(saved.metadata, new SnapshotContents(saved.data), saved.version);
    }

    /**
     * The conflict policy is ignored: every conflict comes back as under RESOLUTION_POLICY_MANUAL,
     * while Play Games resolves it itself under the other policies.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfMissing, int conflictPolicy)
    {
        synchronized (mSaved)
        {
            Saved saved = mSaved.get(name);
            if (saved == null)
            {
                if (!createIfMissing)
                    return Tasks.forException(new IOException("Snapshot not found: " + name));
                saved = new Saved();
                saved.metadata = new SnapshotMetadata(name, "", 0, 0);
                mSaved.put(name, saved);
            }
            if (saved.conflict != null)
                return Tasks.forResult(new DataOrConflict<Snapshot>(null, saved.conflict));
            return Tasks.forResult(new DataOrConflict<Snapshot>(open(saved), null));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        synchronized (mSaved)
        {
            SnapshotContents contents = snapshot.getSnapshotContents();
            Saved saved = mSaved.get(snapshot.getMetadata().getSnapshotId());
            if (contents.isClosed() || saved == null)
                return Tasks.forException(new IllegalStateException("snapshot already closed"));
            byte[] data;
            try
            {
                data = contents.readFully();
            }
            catch (IOException e)
            {
                return Tasks.forException(e);
            }
            contents.close();
            SnapshotMetadata metadata = saved.metadata.with(change);
            if (snapshot.getBaseVersion() != saved.version)
            {
                saved.conflict = new SnapshotConflict(open(saved), new Snapshot(metadata, new SnapshotContents(data), snapshot.getBaseVersion()));
                return Tasks.forResult(metadata);
            }
            saved.data = data;
            saved.metadata = metadata;
            saved.version++;
            return Tasks.forResult(metadata);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange change, SnapshotContents contents)
    {
        synchronized (mSaved)
        {
            Saved saved = mSaved.get(snapshotId);
            if (saved == null || saved.conflict == null || !saved.conflict.getConflictId().equals(conflictId))
                return Tasks.forException(new IllegalStateException("no such conflict: " + conflictId));
            try
            {
                saved.data = contents.readFully();
            }
            catch (IOException e)
            {
                return Tasks.forException(e);
            }
            saved.metadata = saved.metadata.with(change);
            saved.version++;
            saved.conflict = null;
            return Tasks.forResult(new DataOrConflict<Snapshot>(open(saved), null));
        }
    }
}
