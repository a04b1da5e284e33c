/*
 * Keeps a per-tracking-ID rich message inbox in a local database in step with a remote service,
 * and offers local reads, deletes, opens and card image storage. Sync requests go onto a
 * single-thread executor. Each sync either returns the local database, when the same tracking ID
 * synced remotely within a configured time limit, or sends the service an MD5 of the local table
 * contents. It then reconciles the reply: it downloads new messages, deletes local ones the server
 * no longer returns and reconciles read flags, waiting on latches before calling back. Local
 * deletions are flagged in RichInboxInfo so that a later sync asks the server to delete the
 * message instead of downloading it again.
 */
package com.pribelix.android.sdk.rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pribelix.android.sdk.OlAndroidLibrary;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.rich.DatabaseHandler;
import com.pribelix.android.sdk.internal.content.rich.GetMessagesResponseHandler;
import com.pribelix.android.sdk.internal.content.rich.RichInboxInfo;
import com.pribelix.android.sdk.internal.content.rich.RichMessageService;
import com.pribelix.android.sdk.internal.content.rich.RichReturnMessage;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.rich.view.ImageCache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMessageUtility {

    /**
     * One thread, so queued syncs run one after another; a queued sync cannot start until the
     * running one has passed its wait on the state response.
     */
    private final ExecutorService syncService = Executors.newFixedThreadPool(1);

    protected RichInboxInfo richInboxInfo;
    protected RichMessageService richMessageService;
    protected Settings settings;
    protected Context context;
    protected ConfigService configService;
    /**
     * Tracking ID of the last remote sync made by this instance. It is null until the first one,
     * so the first sync always goes to the server.
     */
    private String trackingIdFromLastSync;
    /**
     * Optional; when set, it is refreshed after reconciliation and again after each downloaded
     * message is stored.
     */
    protected OLRichMessageAdapter richMessageAdapter;

    /**
     * Leaves every collaborator null; a subclass using this must assign them before any other
     * method is called.
     */
    protected RichMessageUtility() {
    }

    /**
     * All collaborators share the one Settings instance, which supplies the tracking ID and the
     * stored sync date.
     */
    public RichMessageUtility(Context context) {
        this.context = context;

        this.settings = Settings.getInstance(context);
        this.richInboxInfo = new RichInboxInfo(context, settings);
        this.richMessageService = new RichMessageService(HttpClient.getInstance(context), PayloadBuilder.getInstance(settings), settings);
        this.configService = ConfigService.getInstance(settings, HttpClient.getInstance(context));
    }

    public void setArrayAdapter(OLRichMessageAdapter adapter) {

        this.richMessageAdapter = adapter;
    }

    /**
     * Still runs a full sync on the executor, only without a callback.
     */
    @Deprecated
    public void getMessagesFromPribelix() {
        getMessagesFromPribelix(null);
    }

    public void getMessagesFromPribelix(final RichMessagesResponseHandler responseHandler) {
        // The tracking ID is read when the sync is queued, not when it runs, so a sync queued
        // before the ID changes still uses the old ID.
        final String trackingId = this.settings.getTrackingId();
        syncService.execute(new Runnable() {
            @Override
            public void run() {
                getMessagesFromPribeLixAsync(responseHandler, trackingId);
            }
        });
    }

    /**
     * Local data is used only for the same tracking ID as the last remote sync, and only when a
     * sync date is stored. Example with the default limit of 60: a last sync 45 seconds ago gives
     * 45 < 60, so local; at 60 seconds it goes remote. The integer division truncates, so 59.9
     * seconds counts as 59.
     */
    protected boolean isReturningLocalDatabaseResult(String trackingId) {
        boolean result = false;
        if (trackingId.equals(this.trackingIdFromLastSync)) {
            // same user so we're only going to return the local db content until
            // a decent length of time has elapsed.


            Date lastSyncDate = this.settings.getRichInboxSyncDate();
            if (lastSyncDate != null) {
                // skip resyncing until the configured sync time limit has elapsed
                long syncTimeLimit = this.configService.integerValue(ConfigService.ConfigServiceType.RICH_INBOX, "sync_time_limit_s", 60);
                Date now = new Date();
                long lastSyncSeconds = (now.getTime() - lastSyncDate.getTime()) / 1000;
                if (lastSyncSeconds < syncTimeLimit) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the overload with a handler, this runs the whole sync on the calling thread, which is
     * blocked until the sync completes.
     */
    @Deprecated
    public void getMessagesFromPribelixAsync(RichMessagesResponseHandler responseHandler) {
        String trackingId = this.settings.getTrackingId();
        getMessagesFromPribeLixAsync(responseHandler, trackingId);
    }

    /**
     * The local path changes neither the sync date nor the last tracking ID, so the time limit
     * keeps counting from the last remote sync.
     */
    private void getMessagesFromPribeLixAsync(final RichMessagesResponseHandler responseHandler, final String trackingId) {
        if (isReturningLocalDatabaseResult(trackingId)) {
            if (responseHandler != null) {
                DatabaseHandler db = new DatabaseHandler(context);
                final List<RichMessage> richMessages = db.getAllMessages(trackingId);
                db.close();
                // In the local path the callback is posted to the main looper. In the remote path
                // it runs on the thread that delivers the response, or on the main thread via
                // onPostExecute.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.onSuccess(richMessages);
                    }
                });
            }

        } else {
            // Holds the sync thread until the state response has been handled. On the main-thread
            // branch that means until onPostExecute has delivered the results.
            final CountDownLatch syncLatch = new CountDownLatch(1);
            // Hash of the local table contents for this tracking ID, sent with the state request.
            // A null message list in the reply makes the local contents be returned unchanged.
            String hash = getTableHash(trackingId);
            Logger.d("DB Hash is: " + hash);
            GetMessagesResponseHandler getMessagesResponseHandler = new GetMessagesResponseHandler() {
                @Override
                public void onSuccess(List<JSONObject> messages) {
                    DatabaseHandler db = new DatabaseHandler(context);
                    try {
                        // No reconciliation here, and the flagged-deletion record is left as it
                        // was.
                        if (messages == null) {
                            if (responseHandler != null) {
                                responseHandler.onSuccess(db.getAllMessages(trackingId));
                            }
                            syncLatch.countDown();
                        } else {
                            // Starts as every local remote ID. Each server message that matches a
                            // local row removes its ID, so whatever remains afterwards exists only
                            // locally.
                            List<Long> remoteIds = db.getAllRemoteIds(trackingId);
                            JSONObject messagesMarkedForDeletion = new JSONObject();
                            // One count per server message. Messages needing no download count
                            // down immediately; new ones count down in their download callback.
                            // Example: three messages with one new gives two immediate countdowns,
                            // and the last comes when the download succeeds or fails.
                            final CountDownLatch messageDownloadLatch = new CountDownLatch(messages.size());
                            for (JSONObject message : messages) {
                                handleMessageFromServer(db, remoteIds, messagesMarkedForDeletion, message, messageDownloadLatch);
                            }

                            //Remove local messages that the server no longer returns
                            for (Long remoteId : remoteIds) {
                                RichMessage richMessage = db.getMessageUsingRemoteId(remoteId, trackingId);
                                db.deleteMessage(richMessage);
                            }

                            //Refresh arrayadapter
                            if (richMessageAdapter != null) {
                                richMessageAdapter.refresh(db.getAllMessages(trackingId));
                                richMessageAdapter.notifyDataSetChanged();
                            }

                            //Now, wait for the message downloads to finish and then invoke the callback
                            if (responseHandler != null) {

                                // The main thread must not block. There, an AsyncTask does the
                                // waiting in the background and delivers the result on the main
                                // thread; on any other thread the wait happens inline.
                                final boolean isOnMainThread = Looper.getMainLooper().equals(Looper.myLooper());
                                if (isOnMainThread) {
                                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                                        @Override
                                        protected void onPostExecute(Integer integer) {
                                            super.onPostExecute(integer);
                                            DatabaseHandler db = new DatabaseHandler(context);
                                            responseHandler.onSuccess(db.getAllMessages(trackingId));
                                            db.close();
                                            syncLatch.countDown();
                                        }

                                        @Override
                                        protected Integer doInBackground(Void... params) {
                                            try {
                                                // The callback fires after 30 seconds even if
                                                // downloads are still pending, returning whatever
                                                // the database holds by then. An interrupt also just
                                                // proceeds.
                                                messageDownloadLatch.await(30, TimeUnit.SECONDS);
                                            } catch (InterruptedException ie) {
                                                // Not allowed to do a toast or any UI action here
                                            }
                                            return 0;
                                        }
                                    };
                                    // From API 11 on, the task runs on the parallel pool so its
                                    // 30-second wait does not hold up other tasks on the default
                                    // serial executor.
                                    if (Build.VERSION.SDK_INT >= 11) {
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        task.execute();
                                    }

                                } else {
                                    try {
                                        messageDownloadLatch.await(30, TimeUnit.SECONDS);
                                    } catch (InterruptedException ie) {
                                        // Not allowed to do a toast or any UI action here
                                    }
                                    DatabaseHandler resultDb = new DatabaseHandler(context);
                                    responseHandler.onSuccess(resultDb.getAllMessages(trackingId));
                                    resultDb.close();
                                    syncLatch.countDown();
                                }
                            } else {
                                // Without a handler nothing waits for downloads, so the sync can
                                // finish while downloads are still in flight.
                                syncLatch.countDown();
                            }
                            // Update the list of 'messages marked for deletion'
                            richInboxInfo.setFlaggedDeletions(messagesMarkedForDeletion, trackingId);
                        }
                    } finally {
                        // Only the reconciliation handle is closed here. The download and result
                        // callbacks open their own handles because they may run after this point.
                        db.close();
                    }
                }
                @Override
                public void onFailure(String message) {
                    // The failure message goes to the caller unchanged. The sync date is still
                    // recorded afterwards.
                    if (responseHandler != null) {
                        responseHandler.onFailure(message);
                    }
                    syncLatch.countDown();
                }

                private void handleMessageFromServer(DatabaseHandler db, List<Long> remoteIds, JSONObject messagesMarkedForDeletion, JSONObject message, final CountDownLatch messageDownloadLatch) {
                    try {
                        // A message without an id throws JSONException; it is logged at the end of
                        // this method and the message is skipped.
                        long messageId = message.getLong("id");

                        RichMessage r = db.getMessageUsingRemoteId(messageId, trackingId);
                        boolean messageRequiresDownload = false;

                        // The server has the message and the local database does not.
                        if (r == null) {
                            // if it is flagged locally for deletion, don't download it - ask the server to delete it instead.

                            if ( richInboxInfo.isFlaggedForDeletion(messageId, trackingId) ) {
                                richMessageService.deleteMessage(messageId, trackingId);
                                // No download is made; the latch is counted down below because
                                // messageRequiresDownload stays false.
                                messagesMarkedForDeletion.put(Long.toString(messageId), true);

                                // the message wasn't found in the db, but because it's marked for deletion it wont be actually added - so mark as success
                            } else {
                                messageRequiresDownload = true;
                                // delivered_at defaults to -1 when the server omits it.
                                richMessageService.richMessageGet(messageId, message.optLong("delivered_at", -1), trackingId, new RichReturnMessage() {
                                    @Override
                                    public void onFail() {
                                        messageDownloadLatch.countDown();
                                    }

                                    @Override
                                    public void onSuccess(RichMessage message) {
                                        // Counted down after the database insert, so a waiting
                                        // caller reads this message too.
                                        DatabaseHandler db = new DatabaseHandler(context);
                                        try {
                                            db.addMessage(message, trackingId);
                                            //Refresh arrayadapter
                                            if (richMessageAdapter != null) {
                                                richMessageAdapter.refresh(db.getAllMessages(trackingId));
                                                richMessageAdapter.notifyDataSetChanged();
                                            }
                                        } finally {
                                            db.close();
                                            messageDownloadLatch.countDown();
                                        }
                                    }
                                });
                            }
                        } else {
                            // we've updated this one OK
                            remoteIds.remove(Long.valueOf(r.getMessageId()));

                            // if we JUST said it had been read, update our db
                            if (message.getInt("read") != 0) {
                                db.setMessageAsRead(r);
                                // otherwise only update the server if our db says it is read
                            } else if (r.isReadStatus()) {
                                richMessageService.updateMessageReadStatus(messageId, trackingId);
                            }
                        }

                        // Counts down every message that was handled without a download: matched
                        // rows and flagged deletions.
                        if (!messageRequiresDownload) {
                            messageDownloadLatch.countDown();
                        }
                    } catch (JSONException e) {
                        Logger.e("OLRichLibrary: JSON Error in GetState: " + e);
                    }
                }
            };

            // The response handler may run on another thread; the await below parks this thread
            // until one of its branches counts syncLatch down.
            richMessageService.richInboxGetState(hash, 0, new ArrayList<>(), trackingId, getMessagesResponseHandler);
            try {
                // The await has no timeout.
                syncLatch.await();
            } catch (InterruptedException ie) {
                Logger.w("InterruptedException thrown when getting rich inbox state:" + ie);
            }

            // Runs after both success and failure, so a failed sync also starts the sync time
            // limit for this tracking ID.
            this.settings.setRichInboxSyncDate(new Date());
            this.trackingIdFromLastSync = trackingId;
        }
    }


    /**
     * The delete event is registered with the message's phash after the server, database and flag
     * steps.
     */
    public void deleteMessageFromDB(RichMessage richMessage) {
        deleteFromDB(richMessage);

        OlAndroidLibrary.getInstance(context).registerAppEvent("Delete", "Rich Message Deleted", richMessage.getPhash());
    }

    public void deleteMessageFromDB(RichMessage richMessage, String clientsOwnDeviceUUID) {
        deleteFromDB(richMessage);

        OlAndroidLibrary.getInstance(context).registerAppEventForDevice(clientsOwnDeviceUUID, "Delete", "Rich Message Deleted", richMessage.getPhash());
    }

    /**
     * First the server delete, then the local row, then the local flag. The flag makes a later
     * sync that still sees the message send another delete instead of downloading it.
     */
    private void deleteFromDB(RichMessage richMessage) {
        String trackingId = this.settings.getTrackingId();

        DatabaseHandler db = new DatabaseHandler(context);

        // First, let the server know about this message being deleted.
        richMessageService.deleteMessage(richMessage.getMessageId(), trackingId);

        // Then, actually delete it from the database
        db.deleteMessage(richMessage);
        db.close();


        // Finally, flag it locally for deletion so that, if the server still
        // returns it, future syncs wont attempt to re-download it.
        richInboxInfo.flagForDeletion(richMessage.getMessageId(), trackingId);
    }

    public void openMessage(String sourcePage, RichMessage richMessage) {

        this.openMessage(richMessage, sourcePage, null);
    }

    public void openMessage(RichMessage richMessage) {

        this.openMessage(richMessage, null, null);
    }

    public void openMessage(RichMessage richMessage, String clientsOwnDeviceUUID) {

        this.openMessage(richMessage, null, clientsOwnDeviceUUID);
    }

    /**
     * The server is told the message is read even when it already was. The event is chosen from
     * the read status before the local update. Example: an unread message opened from "Inbox"
     * gives "Read" and "Rich Inbox Message Opened". A null source page gives "Rich  Message
     * Opened" with two spaces.
     */
    private void openMessage(RichMessage richMessage, String sourcePage, String clientsOwnDeviceUUID) {
        String trackingId = this.settings.getTrackingId();
        richMessageService.updateMessageReadStatus(richMessage.getMessageId(), trackingId);

        String eventType;
        String eventLabel;

        if (sourcePage == null) {
            sourcePage = "";
        }
        if (richMessage.isReadStatus()){
            eventType = "Re-Read";
            eventLabel = "Rich " + sourcePage + " Message Re-Read";
        } else {
            eventType = "Read";
            eventLabel = "Rich " + sourcePage + " Message Opened";
        }

        if (clientsOwnDeviceUUID == null) {

            OlAndroidLibrary.getInstance(context).registerAppEvent(eventType, eventLabel, richMessage.getPhash());
        } else {

            OlAndroidLibrary.getInstance(context).registerAppEventForDevice(clientsOwnDeviceUUID, eventType, eventLabel, richMessage.getPhash());
        }

        // The in-memory flag is set only when the update changed at least one row.
        DatabaseHandler db = new DatabaseHandler(context);
        int result = db.setMessageAsRead(richMessage);
        db.close();
        if (result > 0) {
            richMessage.setIsReadStatus(true);
        }
    }

        /**
         * Looks the message up by its local database id, not its remote id.
         */
        public RichMessage getMessageForDisplay(int databaseId){
        DatabaseHandler db = new DatabaseHandler(context);
        RichMessage richMessage = db.getMessage(databaseId);
        db.close();
        return richMessage;
    }

    /**
     * Marks the latest message as read in the local database only, without telling the server, and
     * returns its local database id, or -1 when the current tracking ID has no messages.
     */
    public int getLatestMessageId(){

        DatabaseHandler db = new DatabaseHandler(context);
        RichMessage richMessage = db.getLatestMessage(this.settings.getTrackingId());

        int result;

        if (richMessage == null) {
            db.close();
            Logger.w("No messages found for current tracking ID - returning -1");
            result = -1;
        } else {
            db.setMessageAsRead(richMessage);
            db.close();
            result = richMessage.getLocalDbId();
        }

        return result;
    }

    public void removeExpiredMessages() {

        DatabaseHandler db = new DatabaseHandler(context);
        // Expired messages are removed only for the current tracking ID.
        db.deleteAllExpiredMessages(this.settings.getTrackingId());
        db.close();
    }

    /**
     * Returns only the current tracking ID's messages from the local database; no sync is made.
     */
    public List<RichMessage> getAll(){

        DatabaseHandler db = new DatabaseHandler(context);
        List<RichMessage> richMessages = db.getAllMessages(this.settings.getTrackingId());
        db.close();

        return richMessages;
    }

    /**
     * Gives the same value a sync would send for the current tracking ID.
     */
    public String getTableHash() {
        String trackingId = this.settings.getTrackingId();
        return getTableHash(trackingId);
    }

    private String getTableHash(String trackingId){
        DatabaseHandler db = new DatabaseHandler(context);
        JSONObject hashList = db.getAllForHash(trackingId);
        db.close();

        // The exact string logged here is what gets hashed, so any change in how the database
        // builds it changes the hash.
        Logger.d("OLRichLibrary: GetState JSON String: " + hashList.toString());
        return md5(hashList.toString());
    }

    public int getUnreadCount(){

        DatabaseHandler db = new DatabaseHandler(context);
        int count = db.getUnreadCount(this.settings.getTrackingId());
        db.close();

        return count;
    }

    /**
     * The memory cache is checked first, keyed by card image URL, then the database. The result is
     * null for a null message or an empty or missing URL. A bitmap loaded from the database is not
     * added to the memory cache here.
     */
    public Bitmap getImageForMessage(RichMessage message) {
        Bitmap bitmap = null;
        if (message == null) {
            Logger.w("Can't retrieve an image for a null message!");
        } else if ((message.getCardImageUrl() != null) && (!"".equals(message.getCardImageUrl()))) {
            bitmap = ImageCache.getBitmapFromMemCache(message.getCardImageUrl());
            if (bitmap==null) {
                DatabaseHandler db = new DatabaseHandler(context);
                try {
                    bitmap = db.loadImageForMessage(message);
                } finally {
                    db.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * The image is stored in the database first, then in the memory cache under the card image
     * URL. A message without a URL is ignored without a log.
     */
    public void saveImageForMessage(RichMessage message, Bitmap bitmap) {
        if (message == null) {
            Logger.w("Can't add an image to a null message!");
        } else if (bitmap == null) {
            Logger.w("Can't add a null image to a message!");
        } else if ((message.getCardImageUrl() != null) && (!"".equals(message.getCardImageUrl()))) {
            DatabaseHandler db = new DatabaseHandler(context);
            try {
                db.addImageToMessage(message, bitmap);
                ImageCache.addBitmapToMemoryCache(message.getCardImageUrl(), bitmap);
            } finally {
                db.close();
            }
        }
    }

    // Quick and dirty method to create a md5 hash of the
    // Table JSON contents.
    private String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            // A 16-byte MD5 digest gives 32 hex characters, which is why the capacity is the
            // length doubled.
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte aA : a) {
                // High nibble then low nibble, each in lowercase hex; for example the byte 0x3a
                // gives "3" then "a".
                sb.append(Character.forDigit((aA & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(aA & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e("OLRichLibrary: Error Generating MD5: " + e);
        }
        // Reached only when MD5 is unavailable; the sync would then send a null hash.
        return null;
    }

}
