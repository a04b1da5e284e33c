/*
 * Keeps rich inbox messages in one SQLite table, with rows grouped by tracking id, through an
 * SQLiteOpenHelper subclass. onCreate builds the version 5 schema. An upgrade from an older or
 * unrecognised version, or any downgrade, drops the table and builds it again, so every stored
 * message, image and read state is lost. Each public method opens a readable or writable database,
 * runs one query or change, and closes the database before it returns. Reads use the fixed
 * COLUMN_NAMES projection, and getRichMessageFromDB rebuilds RichMessage objects by column
 * position. Card images are written and read separately from the other fields, keyed by local row
 * id.
 */
package com.pribelix.android.sdk.internal.content.rich;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.rich.RichMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for:
 *      * Creating the database
 *      * Providing all queries for the database class
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Keys for database
    private static final String KEY_ID = "id";
    /**
     * These strings are the real SQL column names. Renaming one only reaches existing installs if
     * a version bump makes onUpgrade rebuild the table.
     */
    private static final String KEY_TRACKING_ID = "tracking_id";
    private static final String KEY_SUBJECT = "subject_line";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_LABEL = "button_label";
    private static final String KEY_URL = "button_url";
    private static final String KEY_CARD_IMAGE_URL = "card_image_url";
    private static final String KEY_CARD_IMAGE = "card_image";
    private static final String KEY_CARD_BACKGROUND_COLOR = "card_background_color";
    private static final String KEY_CARD_FOREGROUND_COLOR = "card_foreground_color";
    private static final String KEY_REMOTE_MSG_ID = "remote_message_id";
    private static final String KEY_PHASH = "phash";
    private static final String KEY_READ = "read_state";
    private static final String KEY_EXPIRATION = "expire_at";
    private static final String KEY_CREATED = "created_at";
    private static final String KEY_METADATA = "metadata";
    // static database values
    public static final String DATABASE_NAME = "rich_message_database";
    /**
     * Every query, update and delete in this class targets this single table.
     */
    private static final String TABLE_NAME = "messages";

    /**
     * Maps the schema version number that SQLite stores to a constant, so onUpgrade can switch on
     * named cases instead of raw ints.
     */
    private enum RichInboxDatabaseVersion {
        VERSION_UNKNOWN(-1),
        VERSION_1(1),
        VERSION_2(2),
        VERSION_3(3),
        VERSION_4(4),
        VERSION_5(5);

        /**
         * Any number outside 1 to 5 returns VERSION_UNKNOWN, and onUpgrade rebuilds the table for
         * that case just as it does for the older versions.
         */
        public static RichInboxDatabaseVersion fromInt(int newVersionNumber) {
            switch (newVersionNumber) {
                case 1:
                    return VERSION_1;
                case 2:
                    return VERSION_2;
                case 3:
                    return VERSION_3;
                case 4:
                    return VERSION_4;
                case 5:
                    return VERSION_5;
                default:
                    return VERSION_UNKNOWN;
            }
        }

        /**
         * Passed to SQLiteOpenHelper as the schema version. It is compared with the stored version
         * the first time a database is opened.
         */
        public int versionNumber;
        RichInboxDatabaseVersion(int newVersionNumber) {
            versionNumber = newVersionNumber;
        }
    }

    // !!!!!!!!!!!!!!!!!!!
    // *** WARNING ***: if the database schema is changed, set the `DATABASE_VERSION_CURRENT` to the next number
    // !!!!!!!!!!!!!!!!!!!
    private static final RichInboxDatabaseVersion DATABASE_VERSION_CURRENT = RichInboxDatabaseVersion.VERSION_5;

    // Booleans resolved as INTs because SQLite doesn't have BOOLEANs
    private static final int TRUE = 1;
    /**
     * FALSE is written on insert and by setMessageAsUnread. getUnreadCount passes it as the string
     * "0" to match read_state.
     */
    private static final int FALSE = 0;

    // All the columns of the database
    private static final String[] COLUMN_NAMES = {
        KEY_ID, KEY_TRACKING_ID, KEY_SUBJECT, KEY_CONTENT, KEY_LABEL, KEY_URL,
        KEY_CARD_IMAGE_URL, KEY_CARD_BACKGROUND_COLOR, KEY_CARD_FOREGROUND_COLOR,
        KEY_REMOTE_MSG_ID, KEY_PHASH, KEY_READ, KEY_EXPIRATION, KEY_CREATED,
        KEY_CARD_IMAGE, KEY_METADATA
    };

    public DatabaseHandler(Context context) {
        // The helper compares this version (5) with the one stored in the file, then calls
        // onCreate, onUpgrade or onDowngrade before the first readable or writable database is
        // returned.
        super(context, DATABASE_NAME, null, DATABASE_VERSION_CURRENT.versionNumber);
    }

    /**
     * Automagically called when database is created
     * @param db Database that calling the creation (should be the same at all times)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS allows the rebuild paths to reuse this method after dropping the table.
        // INTEGER PRIMARY KEY makes id an alias for SQLite's rowid, so insert assigns it. Column
        // order here matches COLUMN_NAMES.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME+"("+
            KEY_ID+" INTEGER PRIMARY KEY,"+
            KEY_TRACKING_ID+" TEXT,"+
            KEY_SUBJECT+" TEXT,"+
            KEY_CONTENT+" TEXT,"+
            KEY_LABEL+" TEXT,"+
            KEY_URL+" TEXT,"+
            KEY_CARD_IMAGE_URL+" TEXT,"+
            KEY_CARD_BACKGROUND_COLOR+" TEXT,"+
            KEY_CARD_FOREGROUND_COLOR+" TEXT,"+
            KEY_REMOTE_MSG_ID+" INTEGER,"+
            KEY_PHASH+" TEXT,"+
            KEY_READ +" INTEGER,"+
            KEY_EXPIRATION +" INTEGER,"+
            KEY_CREATED +" INTEGER,"+
            KEY_CARD_IMAGE + " BLOB,"+
            KEY_METADATA + " TEXT"+
            ")";
        db.execSQL(CREATE_CONTACTS_TABLE);

    }

    /**
     * Automagically called when database is upgraded.
     * @param db Database
     * @param oldVersion Old version of DB
     * @param newVersion New version of DB
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a stored version of 3 maps to VERSION_3 and falls through the cases below to
        // the rebuild.
        RichInboxDatabaseVersion oldVersionEnum = RichInboxDatabaseVersion.fromInt(oldVersion);
        Logger.d("Upgrading Rich Inbox database from "+oldVersion+" to version "+newVersion);
        
        switch (oldVersionEnum) {
            case VERSION_UNKNOWN:
            case VERSION_1:
            case VERSION_2:
            case VERSION_3:
            case VERSION_4:
                upgradeToVersion5(db);
                break;
            // VERSION_5 leaves the table as it is.
            default:
                break;
        }
    }

    /**
     * There is no column-by-column migration. The table is dropped and recreated empty.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * Called when downgrading is necessary
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("Downgrading Rich Inbox database from "+oldVersion+" to version "+newVersion);

        // Downgrades get the same drop and recreate, because the older schema's layout is not
        // known here.
        dropTables(db);
        onCreate(db);
    }

    /**
     * Drop all the tables on the database
     */
    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
    }

    /**
     * Store an image in the database, will be retrievable with loadImageForMessage
     * @param msg The RichMessage this image is supposed to be associated with
     * @param img The Bitmap image to be added to the database as a PNG
     */
    public void addImageToMessage(RichMessage msg, Bitmap img) {
        // SQLite access setup
        SQLiteDatabase db = this.getWritableDatabase();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value of 70 for this format.
        img.compress(Bitmap.CompressFormat.PNG, 70, stream);

        ContentValues values = new ContentValues();
        values.put(KEY_CARD_IMAGE, stream.toByteArray());
        if (db != null) {
            // Matches the row by the message's local id. If no row has that id, zero rows change
            // and the image is not stored anywhere.
            db.update(TABLE_NAME, values, KEY_ID +" = ?", new String[] { String.valueOf(msg.getLocalDbId()) });
            db.close();
        }
    }

    /**
     * Load the image associated with the RichMessage
     * @param msg The RichMessage to load the image for, if needed
     * @return the stored image, or null if there is none or it can't be decoded
     */
    public Bitmap loadImageForMessage(RichMessage msg) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        Bitmap image = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME,
                        new String[]{KEY_CARD_IMAGE}, KEY_ID + "=?",
                        new String[]{String.valueOf(msg.getLocalDbId())}, null, null, null, null);
                // No matching row, or a row whose card_image is still NULL, leaves image as null.
                if (cursor != null && cursor.moveToFirst()) {
                    byte[] photoCursorCardImage = cursor.getBlob(0);
                    if (photoCursorCardImage != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Asks the decoder for a bitmap that callers are allowed to modify.
                            options.inMutable = true;
                            // decodeByteArray returns null for bytes it cannot decode, so a
                            // corrupt BLOB also yields null.
                            image = BitmapFactory.decodeByteArray(photoCursorCardImage, 0, photoCursorCardImage.length, options);
                        } catch (Exception ex) {
                            // Something went wrong while decoding the BLOB, the current Bitmap instance remains unchanged anyway
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Runs even when the query throws. The helper reopens the database on the next get
                // call.
                db.close();
            }
        }

        return image;
    }

    /**
     * Inserts a new row on every call, with no check for an existing remote id. Calling it twice
     * with the same message leaves two rows.
     */
    public void addMessage(RichMessage msg, String tracking_id) {
        if (msg == null) {
            Logger.w("Attempted to add a null message to the database!");
        } else {
            // SQLite access setup
            SQLiteDatabase db = this.getWritableDatabase();

            // Integer division by 1000 drops the remainder, so 1500 is stored as 1.
            // deleteAllExpiredMessages compares expire_at in these same whole units.
            long msg_createdAt = msg.getCreatedAt() / 1000;
            long msg_Expiry = msg.getExpiry() / 1000;
            ContentValues values = new ContentValues();
            values.put(KEY_TRACKING_ID, tracking_id);
            values.put(KEY_SUBJECT, msg.getSubjectLine());
            values.put(KEY_CONTENT, msg.getContentHtml());
            values.put(KEY_LABEL, msg.getCtaButtonText());
            values.put(KEY_URL, msg.getCtaButtonUrl());
            values.put(KEY_CARD_IMAGE_URL, msg.getCardImageUrl());
            values.put(KEY_CARD_BACKGROUND_COLOR, msg.getCardBackgroundColour());
            values.put(KEY_CARD_FOREGROUND_COLOR, msg.getCardForegroundColour());
            values.put(KEY_REMOTE_MSG_ID, msg.getMessageId());
            values.put(KEY_PHASH, msg.getPhash());
            // New rows always start unread, whatever read state the message object holds.
            values.put(KEY_READ, FALSE);
            values.put(KEY_CREATED, msg_createdAt);
            values.put(KEY_EXPIRATION, msg_Expiry);
            // A null metadata leaves the column NULL, and getRichMessageFromDB then returns null
            // metadata. card_image is also left NULL until addImageToMessage fills it.
            if (msg.getMetadata() != null) {
                values.put(KEY_METADATA, msg.getMetadata().toString());
            }

            // Inserting Row
            if (db != null) {
                // The new row id returned by insert is discarded, so callers get the local id by
                // reading the message back.
                db.insert(TABLE_NAME, null, values);
                db.close();
            }
        }
    }

    /**
     * Looks up a single row by local id. It returns null when there is no row, no database, or the
     * stored metadata is malformed JSON.
     */
    public RichMessage getMessage(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, COLUMN_NAMES, KEY_ID + "=?",
                        new String[]{String.valueOf(id)}, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Returning from inside try still runs the finally block, so the cursor and
                    // database are closed first.
                    return getRichMessageFromDB(cursor);
                }
            } catch (JSONException jsonExc) {
                Logger.e("Malformed json:"+jsonExc);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return null;
    }

    /**
     * Matches on both remote id and tracking id. If duplicate rows exist, the first row the query
     * returns is used.
     */
    public RichMessage getMessageUsingRemoteId(long id, String tracking_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, COLUMN_NAMES, KEY_REMOTE_MSG_ID + "= ? AND "+ KEY_TRACKING_ID +" = ?",
                        new String[]{String.valueOf(id), tracking_id}, null, null, null, null);
                // Checking the count and then calling moveToFirst behaves the same as the
                // moveToFirst test the other lookups use.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    return getRichMessageFromDB(cursor);
                }
            } catch (JSONException jsonExc) {
                Logger.e("Malformed json:"+jsonExc);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return null;
    }

    /**
     * Sorts newest first by created_at, and breaks ties with the higher remote id. Two messages
     * created in the same second with remote ids 7 and 9 give 9.
     */
    public RichMessage getLatestMessage(String tracking_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, COLUMN_NAMES, KEY_TRACKING_ID +" = ?",
                        new String[]{tracking_id}, null, null, KEY_CREATED + " DESC," + KEY_REMOTE_MSG_ID + " DESC");

                if (cursor != null && cursor.moveToFirst()) {
                    return getRichMessageFromDB(cursor);
                }
            } catch (JSONException jsonExc) {
                Logger.e("Malformed json:"+jsonExc);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return null;
    }

    /**
     * Uses the same newest-first order as getLatestMessage. Returns an empty list when nothing
     * matches or no database is available.
     */
    public List<RichMessage> getAllMessages(String tracking_id) {
        List<RichMessage> messageList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, COLUMN_NAMES, KEY_TRACKING_ID + " = ?",
                        new String[]{tracking_id}, null, null, KEY_CREATED + " DESC, " + KEY_REMOTE_MSG_ID + " DESC");

                if (cursor != null && cursor.moveToFirst()) {
                    // A JSONException from one row's metadata ends the loop, so only the messages
                    // read before that row are returned.
                    do {
                        RichMessage message = getRichMessageFromDB(cursor);
                        messageList.add(message);
                    } while (cursor.moveToNext());
                }
            } catch (JSONException jsonExc) {
                Logger.e("Malformed json:"+jsonExc);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return messageList;
    }

    /**
     * This method needs to be manually updated when the schema of the RichMessage changes.
     */
    private RichMessage getRichMessageFromDB(Cursor cursor) throws JSONException {
        // Tracking ID (column 1) and card image (column 14) are not read here
        int local_id          = cursor.getInt(0);
        // Every index follows the order of COLUMN_NAMES, not the CREATE TABLE order. Reordering
        // that array or passing another projection shifts every field. The caller must already
        // have moved the cursor onto a row.
        String subject_line   = cursor.getString(2);
        String content        = cursor.getString(3);
        String button_label   = cursor.getString(4);
        String button_url     = cursor.getString(5);
        String card_image_url = cursor.getString(6);
        String bgColour       = cursor.getString(7);
        String fgColour       = cursor.getString(8);
        long remote_id        = cursor.getLong(9);
        String phash          = cursor.getString(10);
        int read              = cursor.getInt(11);
        // expire and createdAt come back in the whole-second units that addMessage stored.
        int expire            = cursor.getInt(12);
        int createdAt         = cursor.getInt(13);
        JSONObject metadata   = null;

        // Only create object if string is not null.
        if (cursor.getString(15) != null) {
            // Malformed JSON throws here, and each caller catches and logs the exception.
            metadata = new JSONObject(cursor.getString(15));
        }

        return new RichMessage(local_id, subject_line, content, button_label, button_url, card_image_url, bgColour, fgColour, remote_id, phash, read, expire, createdAt, metadata);
    }

    /**
     * Returns the number of rows updated: 1 when the local id exists, otherwise 0. Returns -1 when
     * msg is null or no database is available.
     */
    public int setMessageAsRead(RichMessage msg) {
        int result = -1;

        if (msg == null) {
            Logger.w("Attempted to mark a null message as read");
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_READ, TRUE);

            if (db != null) {
                result = db.update(TABLE_NAME, values, KEY_ID  +" = ?",
                        new String[]{String.valueOf(msg.getLocalDbId())});
                db.close();
            }
        }

        return result;
    }

    /**
     * Mirror of setMessageAsRead, with the same return values, except that it writes FALSE.
     */
    public int setMessageAsUnread(RichMessage msg) {
        int result = -1;

        if (msg == null) {
            Logger.w("Attempted to mark a null message as unread");
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_READ, FALSE);

            if (db != null) {
                result = db.update(TABLE_NAME, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(msg.getLocalDbId())});
                db.close();
            }
        }

        return result;
    }

    /**
     * Deletes by local id only, so the remote id and tracking id stored on the row play no part.
     */
    public void deleteMessage(RichMessage msg){
        if (msg == null) {
            Logger.w("Attempted to delete a null message");
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                db.delete(TABLE_NAME, KEY_ID + " = ?",
                        new String[] { String.valueOf(msg.getLocalDbId()) });
                db.close();
            }
        }
    }

    public int getTableCount() {
        // Counts by loading every row and reading the cursor size. The count spans all tracking
        // ids.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        int count;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                cursor = db.rawQuery(countQuery, null);
                count = cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        } else {
            // -1 signals that no database could be opened, as distinct from an empty table, which
            // gives 0.
            count = -1;
        }

        return count;
    }

    /**
     * Builds a JSON object with a "notification" array of {"id": remote id, "read": 0 or 1} pairs
     * for one tracking id, highest remote id first. Example: rows with remote id 5 read and remote
     * id 3 unread give {"notification":[{"id":5,"read":1},{"id":3,"read":0}]}. With no rows the
     * array is empty.
     */
    public JSONObject getAllForHash(String tracking_id) {
        JSONArray holder_list = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, new String[]{KEY_REMOTE_MSG_ID, KEY_READ}, KEY_TRACKING_ID+" = ?",
                        new String[] { tracking_id }, null, null, KEY_REMOTE_MSG_ID + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("id", cursor.getLong(0));
                            item.put("read", cursor.getInt(1));

                            holder_list.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
        // The wrapper is built even when the database is unavailable, so callers always get a
        // "notification" key.
        JSONObject list = new JSONObject();

        try {
            list.put("notification", holder_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns remote ids for one tracking id, newest created_at first. Rows with no remote id come
     * back as 0 from getLong.
     */
    public List<Long> getAllRemoteIds(String tracking_id) {
        List<Long> idsList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        if (db != null) {
            try {
                cursor = db.query(TABLE_NAME, new String[]{KEY_REMOTE_MSG_ID}, KEY_TRACKING_ID+" = ?",
                        new String[] { tracking_id }, null, null, KEY_CREATED + " DESC");

                if (cursor.moveToFirst()) {
                    do {
                        idsList.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
        return idsList;
    }

    public void deleteAllExpiredMessages(String tracking_id){
        // Current time in whole seconds, to match the units addMessage stores.
        String now = String.valueOf(new Date().getTime() / 1000);
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            // Removes only rows for this tracking id whose expiry is strictly earlier than now.
            // Example: expire_at 100 with now 150 is deleted, while expire_at 150 is kept.
            db.delete(TABLE_NAME, KEY_EXPIRATION + " < ? AND " + KEY_TRACKING_ID + " = ?", new String[]{now, tracking_id});
            db.close();
        }
    }

    /**
     * Counts rows with read_state 0 for one tracking id. Returns -1 when no database is available.
     */
    public int getUnreadCount(String tracking_id) {
        int result = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID}, KEY_READ + " = ? AND " + KEY_TRACKING_ID + " = ?",
                new String[]{Integer.toString(FALSE), tracking_id}, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
            cursor.close();
            db.close();
        }
        return result;
    }
 }
