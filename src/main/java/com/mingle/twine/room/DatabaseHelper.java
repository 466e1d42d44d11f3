/*
 * Keeps notifications and received charms in a local SQLite database through static methods that
 * share one lazily opened helper. Charms are stored as Gson JSON with their status held in a
 * separate column, which updateCharm only raises and getCharm copies back onto the parsed object.
 * Notifications are written through a deferred Single and read back newest first.
 */
package com.mingle.twine.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.Notification;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The app's database on the phone: the notifications list and the charms received. Calls other
 * than insertNotification block, so they run off the main thread.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "twine.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the tables as they are.
     */
    private static final int VERSION = 1;
    /**
     * One Gson instance is shared by all static methods; Gson instances can be used from several
     * threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Read and replaced only inside the synchronized database() method.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single helper. If the application
     * instance has changed, the old helper is closed before a new one is built, and the first
     * getWritableDatabase call runs onCreate to make the tables.
     */
    private static synchronized SQLiteDatabase database() {
        TwineApplication app = TwineApplication.getInstance();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // created_at is the first sort key in getNotifications; the autoincrement id breaks ties
        // between equal timestamps.
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, "
                + "message TEXT, type TEXT, info TEXT)");
        // The id is the charm's own id, not generated here, which lets insertCharm detect
        // duplicates and updateCharm address rows; status is compared numerically by MAX.
        db.execSQL("CREATE TABLE charms (id INTEGER PRIMARY KEY, status INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the notification; emits its row id. */
    public static Single<Long> insertNotification(Notification notification) {
        // fromCallable defers the work, so nothing is written until the Single is subscribed, and
        // the insert runs on the subscriber's thread.
        return Single.fromCallable(() -> {
            ContentValues values = new ContentValues();
            values.put("created_at", notification.getCreatedAt());
            values.put("message", notification.getMessage());
            // Without info, both type and info stay NULL, and getNotifications then returns the
            // notification with no info.
            if (notification.getInfo() != null) {
                values.put("type", notification.getInfo().getType());
                values.put("info", GSON.toJson(notification.getInfo()));
            }
            // insertOrThrow raises SQLException on failure, which reaches the subscriber as
            // onError instead of a -1 id.
            long id = database().insertOrThrow("notifications", null, values);
            // The row id is also written back onto the caller's object, as a side effect.
            notification.setId(id);
            return id;
        });
    }

    /** The stored notifications, newest first. */
    public static List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        try (Cursor cursor = database().rawQuery("SELECT id, created_at, message, type, info "
                + "FROM notifications ORDER BY created_at DESC, id DESC", null)) {
            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.setId(cursor.getLong(0));
                notification.setCreatedAt(cursor.getLong(1));
                notification.setMessage(cursor.getString(2));
                String type = cursor.getString(3);
                // Only HiInfo rows are rebuilt from their JSON; any other type gets a
                // NotificationInfo holding just its type, so the other stored info fields are not
                // restored. The constant on the left keeps a NULL type from throwing.
                if (Notification.HiInfo.TYPE.equals(type)) {
                    notification.setInfo(GSON.fromJson(cursor.getString(4), Notification.HiInfo.class));
                } else if (type != null) {
                    notification.setInfo(new Notification.NotificationInfo(type));
                }
                notifications.add(notification);
            }
        }
        return notifications;
    }

    /** The stored charm with this id, or null. */
    public static Charm getCharm(int id) {
        try (Cursor cursor = database().rawQuery("SELECT status, data FROM charms WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The status column replaces whatever status the JSON holds, because updateCharm can
            // leave the column higher than the status saved inside data.
            Charm charm = GSON.fromJson(cursor.getString(1), Charm.class);
            charm.setStatus(cursor.getInt(0));
            return charm;
        }
    }

    /**
     * Marks the charm received (or viewed) and writes it over its stored copy, if any; a stored
     * charm that was viewed stays viewed.
     */
    public static void updateCharm(Charm charm, boolean viewed) {
        // The passed charm is modified before writing. With a stored row already viewed and
        // viewed=false, data receives the received status but MAX keeps the column at viewed, and
        // getCharm then restores viewed.
        charm.setStatus(viewed ? Charm.STATUS_VIEWED : Charm.STATUS_RECEIVED);
        // An UPDATE with no matching row changes nothing, so a charm is only written here once
        // insertCharm has stored it.
        database().execSQL("UPDATE charms SET status = MAX(status, ?), data = ? WHERE id = ?",
                new Object[]{charm.getStatus(), GSON.toJson(charm), charm.getId()});
    }

    /** Stores the charm unless one with its id is stored already. */
    public static void insertCharm(Charm charm) {
        ContentValues values = new ContentValues();
        values.put("id", charm.getId());
        values.put("status", charm.getStatus());
        values.put("data", GSON.toJson(charm));
        // CONFLICT_IGNORE keeps an existing row's status and data as they are; refreshing a stored
        // charm goes through updateCharm.
        database().insertWithOnConflict("charms", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
