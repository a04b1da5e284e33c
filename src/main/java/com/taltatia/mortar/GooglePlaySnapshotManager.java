/*
 * Manages Play Games saved-game snapshots on behalf of native code. Open, CommitSnapshot and
 * ResolveConflict each return a request id at once and later hand a result for that id to one of
 * the three static native callbacks through NativeGameLib.queueNativeThreadTask. Opens go through
 * OpenWithCallback, which tracks pending ids in m_currentRequests and, when a fetch timeout is
 * set, races a main-looper timer against the open task so that at most one of them reports. A
 * commit closes the snapshot and then reopens it to surface conflicts. Conflict results carry both
 * versions' bytes, so the caller can merge them and pass the merge to ResolveConflict.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.SnapshotConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlaySnapshotManager {

    private static final String TAG = "GooglePlaySnapshotMan";

    /**
     * Lets the open path feed either the native open callback (Open) or the post-commit check
     * (CommitSnapshot).
     */
    private interface OpenSnapshotCallback {
        void OnSnapshotOpened(int requestId, SnapshotOpenResult result);
    }

    /**
     * A field is applied to the commit only when Set was called on it.
     */
    public static class MetadataChange {
        public Optional<String> description = new Optional<>();
        public Optional<Long> timePlayed =  new Optional<>();
        public Optional<Long> progress = new Optional<>();
    }

    /**
     * Presence is tracked apart from the value, so Set(null) still makes HasValue() return true.
     */
    public static class Optional<T> {
        private T value;
        private boolean hasValue = false;

        public T Get() {
            return value;
        }
        public boolean HasValue() {
            return hasValue;
        }
        public void Set(T value) {
            this.value = value;
            hasValue = true;
        }
    }

    /**
     * On success, snapshot and data are filled. On a conflict, isSuccess stays false and conflict
     * plus both byte arrays are filled. On failure every field stays at its default. A byte array
     * is also null when reading the contents threw IOException.
     */
    public static class SnapshotOpenResult {
        Snapshot snapshot = null;
        boolean isSuccess = false;
        byte[] data = null;

        SnapshotConflict conflict = null;
        byte[] conflictingServerData = null;
        byte[] conflictingLocalData = null;
    }

    /**
     * isSuccess mirrors the reopen after commit, so a commit whose reopen finds a conflict is
     * reported as a failure carrying that conflict.
     */
    public static class SnapshotCommitResult {
        boolean isSuccess = false;

        SnapshotConflict conflict = null;
        byte[] conflictingServerData = null;
        byte[] conflictingLocalData = null;
    }

    public static class ConflictResolutionResult {
        boolean isSuccess = false;

        SnapshotConflict conflict = null;
        byte[] conflictingServerData = null;
        byte[] conflictingLocalData = null;
    }

    public static class SnapshotConflictResult {
        byte[] localData = null;
        byte[] serverData  = null;
    }

    // DoubleCheckedLocking singleton pattern
    private static GooglePlaySnapshotManager m_instance = null;

    /**
     * One counter serves Open, CommitSnapshot and ResolveConflict, so ids are unique across all
     * three. getAndAdd returns the old value, so the first id is 0.
     */
    private final AtomicInteger m_uniqueId = new AtomicInteger(0);
    /**
     * Milliseconds; a value of 0 or below schedules no timer.
     */
    private volatile int m_fetchTimeout = 0;
    /**
     * Holds ids of opens still awaiting a report and is guarded by synchronizing on the set
     * itself. Only OpenWithCallback adds ids.
     */
    private final Set<Integer> m_currentRequests = new HashSet<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    /**
     * Removes the id and reports whether it was pending, all under the lock, so the first of the
     * timer and the open completion to get here wins and the other sees false.
     */
    private boolean ConsumeRequestId(int id) {
        synchronized (m_currentRequests) {
            if (m_currentRequests.contains(id)) {
                m_currentRequests.remove(id);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a null snapshot, as after a failed reopen, or when there is no signed-in
     * client.
     */
    private void DiscardAndClose(Context context, Snapshot snapshot) {
        if(snapshot == null) {
            return;
        }

        SnapshotsClient client = getSnapshotsClient(context);
        if(client == null) {
            return;
        }

        client.discardAndClose(snapshot);
    }

    private static native void OnConflictResolved(int requestId, ConflictResolutionResult result);
    private static native void OnSnapshotCommitted(int requestId, SnapshotCommitResult result);
    private static native void OnSnapshotOpened(int requestId, SnapshotOpenResult result);

    public static GooglePlaySnapshotManager GetInstance() {
        return m_instance;
    }

    /**
     * GooglePlaySignIn.Initialise must have run, since GetInstance() is dereferenced directly.
     */
    private static GoogleSignInAccount GetSignInAccount(Context context) {
        return GooglePlaySignIn.GetInstance().GetAccount(context);
    }

    public static void Initialise() {
        if(m_instance == null) {
            synchronized (GooglePlaySnapshotManager.class) {
                if(m_instance == null) {
                    m_instance = new GooglePlaySnapshotManager();
                }
            }
        }
    }

    private GooglePlaySnapshotManager() {
    }

    /**
     * A successful resolve may still return a new conflict, reported as failure with both
     * versions' data; otherwise the snapshot it opened is closed.
     */
    private void OnConflictResolutionCompleted(int requestId, SnapshotsClient snapshotsClient, Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        if(!task.isSuccessful()) {
            OnConflictResolutionFailed(requestId);
            return;
        }

        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
        if(result.isConflict()) {
            OnConflictResolutionConflict(requestId, result.getConflict());
        } else {
            snapshotsClient.discardAndClose(result.getData());
            OnConflictResolutionSucceeded(requestId);
        }
    }

    /**
     * The conflict itself is kept in the result so the caller can pass it to ResolveConflict
     * again.
     */
    private void OnConflictResolutionConflict(int requestId, SnapshotConflict conflict) {
        Log.d(TAG, "There is still a conflict");
        ConflictResolutionResult result = new ConflictResolutionResult();
        result.isSuccess = false;
        result.conflict = conflict;
        result.conflictingServerData = ReadServerConflictingData(conflict);
        result.conflictingLocalData = ReadLocalConflictingData(conflict);
        QueueConflictResolved(requestId, result);
    }

    private void OnConflictResolutionFailed(int requestId) {
        Log.d(TAG, "Failed to resolve a conflict");
        ConflictResolutionResult result = new ConflictResolutionResult();
        result.isSuccess = false;
        QueueConflictResolved(requestId, result);
    }

    private void OnConflictResolutionSucceeded(int requestId) {
        Log.d(TAG, "Conflict is resolved successfully");
        ConflictResolutionResult result = new ConflictResolutionResult();
        result.isSuccess = true;
        QueueConflictResolved(requestId, result);
    }

    /**
     * A failed commit is reported at once with no conflict data. A successful one reports only
     * after the reopen, which draws its own id while the native side is answered with the commit's
     * id. For example, the commit gets 5, the reopen takes 6, and OnSnapshotCommitted(5, ...) is
     * queued once the reopen reports.
     */
    private void OnSnapshotCommitted(Context context, String snapshotName, int requestId, Task<SnapshotMetadata> task) {
        if(task.isSuccessful()) {
            Log.d(TAG, "Snapshot is committed successfully. Attempting to reopen the snapshot");

            // Since the snapshot has been successfully committed, reopen it to check for conflicts.
            // If there is a conflict, report it to the client.
            // If there is no conflict, close the snapshot.
            this.OpenWithCallback(context, snapshotName, true, (id, result) -> {
                OnSnapshotReopenedAfterCommit(context, requestId, result);
            });
            return;
        }

        final SnapshotCommitResult result = new SnapshotCommitResult();
        result.isSuccess = false;
        NativeGameLib.queueNativeThreadTask(() -> OnSnapshotCommitted(requestId, result));
    }

    /**
     * A failed reopen yields isSuccess false with no conflict. A clean reopen yields success, and
     * the reopened snapshot is discarded because it was opened only for this check. A reopen that
     * hits the fetch timeout is therefore reported as a failed commit even though commitAndClose
     * succeeded.
     */
    private void OnSnapshotReopenedAfterCommit(Context context, int requestId, SnapshotOpenResult result) {

        Log.d(TAG, String.format("Snapshot is reopened after commit: isSuccess = %b, isConflict = %b", result.isSuccess, result.conflict != null));

        final SnapshotCommitResult commitResult = new SnapshotCommitResult();
        commitResult.isSuccess = result.isSuccess;
        commitResult.conflict = result.conflict;
        if(commitResult.conflict != null) {
            commitResult.conflictingServerData = result.conflictingServerData;
            commitResult.conflictingLocalData = result.conflictingLocalData;

        } else {
            Log.d(TAG, "There is no conflict in this snapshot. Closing it.");
            // Since there is no conflict, close the snapshot
            DiscardAndClose(context, result.snapshot);
        }

        NativeGameLib.queueNativeThreadTask(() -> OnSnapshotCommitted(requestId, commitResult));
    }

    // This method takes a callback to pass the data back, it could be either Java or Native call
    private int OpenWithCallback(Context context, String snapshotName, boolean createIfMissing, OpenSnapshotCallback callback) {
        final int requestId = m_uniqueId.getAndAdd(1);
        final SnapshotsClient snapshotsClient = getSnapshotsClient(context);
        if (snapshotsClient == null) {
            SnapshotOpenResult result = new SnapshotOpenResult();
            result.isSuccess = false;
            Log.d(TAG, "Client is null.");
            callback.OnSnapshotOpened(requestId, result);
            return requestId;
        }

        synchronized (m_currentRequests) {
            m_currentRequests.add(requestId);
        }

        // For example, after SetFetchTimeout(3000), an open still pending 3 s later is consumed by
        // the timer and reported as failed. Its late completion then finds the id gone and closes
        // the snapshot unreported. The timer is never cancelled; after a normal completion it
        // finds nothing to consume.
        if(m_fetchTimeout > 0) {
             m_handler.postDelayed(() -> {
                 if (ConsumeRequestId(requestId)) {
                     NativeGameLib.queueNativeThreadTask(() -> {
                         SnapshotOpenResult result = new SnapshotOpenResult();
                         result.isSuccess = false;
                         Log.d(TAG, "Fetch timeout.");
                         callback.OnSnapshotOpened(requestId, result);
                     });
                 }
             }, m_fetchTimeout);
        }

        // The manual policy returns conflicts as DataOrConflict instead of resolving them, so
        // ProcessSnapshotResult can report both versions.
        snapshotsClient.open(snapshotName, createIfMissing, SnapshotsClient.RESOLUTION_POLICY_MANUAL)
                .addOnCompleteListener(task -> ProcessSnapshotResult(snapshotName, requestId, snapshotsClient, task, callback));
        return requestId;
    }

    /**
     * A failed task logs its exception message. A conflict reads both versions' bytes. A success
     * reads the contents and leaves the snapshot open so the caller can write and commit it.
     */
    private void ProcessSnapshotResult(String snapshotName, int requestId, SnapshotsClient snapshotsClient, Task<SnapshotsClient.DataOrConflict<Snapshot>> task, OpenSnapshotCallback callback) {
        SnapshotOpenResult result = new SnapshotOpenResult();
        if (!task.isSuccessful()) {
            result.isSuccess = false;
            String message = "Failed to open snapshot : " + snapshotName;
            if(task.getException() != null) {
                message += ", exception: " + task.getException().getMessage();
            }
            Log.e(TAG, message);

        } else {
            SnapshotsClient.DataOrConflict<Snapshot> resultSnapshot = task.getResult();
            if (resultSnapshot.isConflict()) {
                Log.d(TAG, "Opened snapshot is in conflict. Client must resolve it.");
                SnapshotConflict conflict = resultSnapshot.getConflict();
                result.isSuccess = false;
                result.conflict = conflict;
                result.conflictingServerData = ReadServerConflictingData(conflict);
                result.conflictingLocalData = ReadLocalConflictingData(conflict);
            } else {
                Log.d(TAG, "Opened snapshot successfully");
                Snapshot opened = resultSnapshot.getData();
                result.isSuccess = true;
                result.snapshot = opened;
                result.data = ReadSnapshotData(opened);
            }
        }

        // Skipped when the timeout already reported this id, so each request gets at most one
        // callback; a snapshot opened too late is closed.
        if (ConsumeRequestId(requestId)) {
            callback.OnSnapshotOpened(requestId, result);
        } else if (result.snapshot != null) {
            snapshotsClient.discardAndClose(result.snapshot);
        }
    }

    /**
     * Both queue helpers pass the native call to NativeGameLib.queueNativeThreadTask instead of
     * calling it on the current thread.
     */
    private void QueueConflictResolved(int requestId, ConflictResolutionResult result) {
        NativeGameLib.queueNativeThreadTask(() -> OnConflictResolved(requestId, result));
    }

    private void QueueOnSnapshotOpened(int requestId, SnapshotOpenResult result) {
        NativeGameLib.queueNativeThreadTask(() -> OnSnapshotOpened(requestId, result));
    }

    /**
     * The local side is conflict.getConflictingSnapshot(), while ReadServerConflictingData reads
     * conflict.getSnapshot(). A null conflict or an IOException gives null.
     */
    private static byte[] ReadLocalConflictingData(SnapshotConflict conflict) {
        if(conflict != null) {
            try {
                Snapshot conflictingSnapshot = conflict.getConflictingSnapshot();
                SnapshotContents contents = conflictingSnapshot.getSnapshotContents();
                return contents.readFully();

            } catch (IOException e) {
                Log.e(TAG, "Failed to read snapshot content.");
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] ReadServerConflictingData(SnapshotConflict conflict) {
        if(conflict != null) {
            try {
                Snapshot conflictingSnapshot = conflict.getSnapshot();
                SnapshotContents contents = conflictingSnapshot.getSnapshotContents();
                return contents.readFully();
            } catch (IOException e) {
                Log.e(TAG, "Failed to read snapshot content.");
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] ReadSnapshotData(Snapshot snapshot) {
        if (snapshot != null) {
            try {
                SnapshotContents contents = snapshot.getSnapshotContents();
                return contents.readFully();
            } catch (IOException e) {
                Log.e(TAG, "Failed to read snapshot content.");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null unless the last signed-in account passes GooglePlaySignIn.HasPermissions, which
     * includes the snapshots scope when it was enabled. Every public operation treats null as an
     * immediate failure.
     */
    private static SnapshotsClient getSnapshotsClient(Context context) {
        GoogleSignInAccount account = GetSignInAccount(context);
        if(GooglePlaySignIn.GetInstance().HasPermissions(account)) {
            return Games.getSnapshotsClient(context, account);
        }
        return null;
    }

    /**
     * commitAndClose closes the given snapshot, so that Snapshot object cannot be written or
     * committed again. Without a client, a failure is queued and no reopen happens.
     */
    public int CommitSnapshot(Context context, String snapshotName, Snapshot snapshot, MetadataChange metadata) {
        int requestId = m_uniqueId.getAndAdd(1);

        SnapshotsClient snapshotsClient = getSnapshotsClient(context);
        if (snapshotsClient == null) {
            NativeGameLib.queueNativeThreadTask(() -> {
                SnapshotCommitResult result = new SnapshotCommitResult();
                result.isSuccess = false;
                OnSnapshotCommitted(requestId, result);
            });
            return requestId;
        }

        // Only present fields reach the builder. For example, with just progress set, the
        // description and played time stay as stored.
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        if(metadata.description.HasValue()) {
            builder.setDescription(metadata.description.Get());
        }
        if(metadata.timePlayed.HasValue()) {
            builder.setPlayedTimeMillis(metadata.timePlayed.Get());
        }
        if(metadata.progress.HasValue()) {
            builder.setProgressValue(metadata.progress.Get());
        }

        SnapshotMetadataChange metadataChange = builder.build();
        Log.d(TAG, String.format("Committing snapshot: name = %s", snapshotName));
        snapshotsClient.commitAndClose(snapshot, metadataChange)
                .addOnCompleteListener(task -> this.OnSnapshotCommitted(context, snapshotName, requestId, task));

        return requestId;
    }

    public int Open(Context context, String snapshotName, boolean createIfMissing) {
        return this.OpenWithCallback(context, snapshotName, createIfMissing, this::QueueOnSnapshotOpened);
    }

    /**
     * Writes the merged bytes into the conflict's resolution contents and resolves against the
     * server snapshot's id with no metadata change. A null client or null conflict is queued as a
     * failure before anything is written.
     */
    public int ResolveConflict(Context context, SnapshotConflict conflict, byte[] data) {
        int requestId = m_uniqueId.getAndAdd(1);
        SnapshotsClient snapshotsClient = getSnapshotsClient(context);

        if(snapshotsClient == null || conflict == null) {
            ConflictResolutionResult result = new ConflictResolutionResult();
            result.isSuccess = false;
            QueueConflictResolved(requestId, result);
            return requestId;
        }

        String conflictId = conflict.getConflictId();
        SnapshotContents contents = conflict.getResolutionSnapshotContents();
        conflict.getConflictingSnapshot();
        Snapshot serverSnapshot = conflict.getSnapshot();
        contents.writeBytes(data);

        snapshotsClient.resolveConflict(conflictId, serverSnapshot.getMetadata().getSnapshotId(), SnapshotMetadataChange.EMPTY_CHANGE, contents)
                .addOnCompleteListener(task -> this.OnConflictResolutionCompleted(requestId, snapshotsClient, task));

        return requestId;
    }

    /**
     * Affects only opens started after this call; timers already scheduled keep their delay.
     */
    public void SetFetchTimeout(int millis) {
        m_fetchTimeout = millis;
    }

    /**
     * Replaces only the contents of the open snapshot; nothing reaches the server until
     * CommitSnapshot. The writeBytes result is logged, not returned.
     */
    public void WriteSnapshot(Snapshot snapshot, byte[] data) {
        if(snapshot == null) {
            return;
        }

        boolean res = snapshot.getSnapshotContents().writeBytes(data);
        Log.d(TAG, String.format("Written snapshot data: result = %b", res));
    }
}
