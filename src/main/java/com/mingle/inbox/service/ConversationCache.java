/*
 * Keeps conversations in one SQLite table as Gson JSON, keyed by conversation id. Every write goes
 * through toJson, which locks on the conversation while it serializes and returns null after three
 * ConcurrentModificationExceptions; the write is then skipped without any error. saveConversation
 * inserts or replaces a row, updateConversation only rewrites a row that exists, and
 * loadConversations runs its query only when the Single is subscribed. The other methods open the
 * database on the caller's thread.
 */
package com.mingle.inbox.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.inbox.model.InboxConversation;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import io.reactivex.Single;

/**
 * The conversations kept on the phone (SQLite, one row of JSON per conversation, messages
 * included), so the inbox shows them again after a restart.
 */
class ConversationCache extends SQLiteOpenHelper {
    private static final String TABLE = "conversations";
    private final Gson gson = new Gson();

    ConversationCache(Context context) {
        // File name and schema version 1; onUpgrade does nothing for any version change.
        super(context, "inbox_conversations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The conversation id is the primary key, so a second save of the same id conflicts, and
        // saveConversation settles that by replacing the row.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the conversation or replaces the stored one. */
    void saveConversation(InboxConversation conversation) {
        String json = toJson(conversation);
        if (json != null) {
            ContentValues values = new ContentValues();
            values.put("id", conversation.getId());
            values.put("json", json);
            // CONFLICT_REPLACE removes the old row with this id and inserts the new one, so saving
            // conversation 7 twice leaves one row that holds the latest JSON.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    void saveConversations(ArrayList<InboxConversation> conversations) {
        // Loops over a copy, so adds or removes on the caller's list during the saves do not
        // disturb this loop.
        for (InboxConversation conversation : new ArrayList<>(conversations)) {
            saveConversation(conversation);
        }
    }

    /** Replaces the stored conversation; one not stored stays so. */
    void updateConversation(InboxConversation conversation) {
        String json = toJson(conversation);
        if (json != null) {
            ContentValues values = new ContentValues();
            values.put("json", json);
            // Matches by id only; when no row has this id, zero rows change and nothing is
            // inserted.
            getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(conversation.getId())});
        }
    }

    void deleteConversation(int conversationId) {
        // Deleting an id that is not stored changes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(conversationId)});
    }

    InboxConversation getConversation(int conversationId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "id = ?",
                new String[]{String.valueOf(conversationId)}, null, null, null)) {
            // The ids are unique, so there is at most one row; a missing id gives null.
            // try-with-resources closes the cursor on every path, including a Gson parse failure.
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), InboxConversation.class) : null;
        }
    }

    Single<List<InboxConversation>> loadConversations() {
        // The query runs only when the Single is subscribed, on whatever scheduler the subscriber
        // chooses; no ORDER BY is given, so the order of the rows is not fixed.
        return Single.fromCallable(() -> {
            List<InboxConversation> conversations = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    conversations.add(gson.fromJson(cursor.getString(0), InboxConversation.class));
                }
            }
            return conversations;
        });
    }

    void clear() {
        // Removes every row but keeps the table and the database file.
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * The inbox changes conversations on several threads; a copy taken while a list changes is
     * retried, and after three tries the save is skipped (the next change saves it again).
     */
    private String toJson(InboxConversation conversation) {
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                synchronized (conversation) {
                    return gson.toJson(conversation);
                }
            } catch (ConcurrentModificationException e) {
                // Earlier failures are retried without a log; only the third is logged before the
                // loop ends.
                if (attempt == 2) {
                    ErrorLogger.logException(e);
                }
            }
        }
        // Returning null tells both save methods to skip the database write.
        return null;
    }
}
