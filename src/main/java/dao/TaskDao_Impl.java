/*
 * Stores and reads SavedDevice rows in the Task table through Room. Each instance builds its
 * statements once. Every write runs inside a transaction of its own, and both reads go through one
 * helper that maps cursor rows. The insert and delete adapters bind a SavedDevice's fields to
 * statement parameters, and deleteAll reuses a shared prepared statement. getAll and findByName
 * acquire a pooled query, turn each row into a new SavedDevice, and then close the cursor and
 * release the query.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import db.SavedDevice;

/**
 * Room implementation of TaskDao over the Task table.
 */
public final class TaskDao_Impl implements TaskDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SavedDevice> __insertionAdapterOfSavedDevice;
    private final EntityDeletionOrUpdateAdapter<SavedDevice> __deletionAdapterOfSavedDevice;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TaskDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSavedDevice = new EntityInsertionAdapter<SavedDevice>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL instead of 0 for the id, so a SavedDevice that still has
                // the default id of 0 does not insert a literal 0 key. With OR ABORT, a constraint
                // violation such as a duplicate id aborts the statement and throws.
                return "INSERT OR ABORT INTO `Task` (`id`,`ipAddress`,`friendlyName`,`modelName`,`modelNumber`,`lastKnownIPAddress`,`lastSeenOnWifi`,`lastConnected`,`lastDetection`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedDevice value) {
                // Parameter indexes follow the column list above, from 1 for id to 9 for
                // lastDetection; reordering either side binds values to the wrong columns.
                stmt.bindLong(1, value.id);
                bindText(stmt, 2, value.ipAddress);
                bindText(stmt, 3, value.friendlyName);
                bindText(stmt, 4, value.modelName);
                bindText(stmt, 5, value.modelNumber);
                bindText(stmt, 6, value.lastKnownIPAddress);
                bindText(stmt, 7, value.lastSeenOnWifi);
                stmt.bindLong(8, value.lastConnected);
                stmt.bindLong(9, value.lastDetection);
            }
        };
        this.__deletionAdapterOfSavedDevice = new EntityDeletionOrUpdateAdapter<SavedDevice>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Task` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SavedDevice value) {
                // Deletes match on id alone, so a device whose id is 0 or stale removes no row.
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Task`";
            }
        };
    }

    /**
     * A null field is bound as SQL NULL through bindNull instead of being passed to bindString.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insert(SavedDevice device) {
        // This throws if a suspending transaction is open on this database. The begin/end pair
        // then wraps the single insert, so it commits only when setTransactionSuccessful is
        // reached.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSavedDevice.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; when insert throws, the
            // work is rolled back and the exception propagates to the caller.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SavedDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the DELETE for the device's id; if no row matches, nothing is removed
            // and nothing is thrown.
            __deletionAdapterOfSavedDevice.handle(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally, so it
        // is handed back even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<SavedDevice> getAll() {
        // The query has no parameters, so it is acquired with zero bind slots; the query helper
        // releases it.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM `Task`", 0));
    }

    @Override
    public SavedDevice findByName(String name) {
        // LIMIT 1 returns at most one row, even when several saved TVs share a friendlyName.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `Task` WHERE `friendlyName` = ? LIMIT 1", 1);
        // A null name binds SQL NULL, and friendlyName = NULL is never true in SQL, so a null name
        // always finds nothing and the method returns null.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        List<SavedDevice> found = query(_statement);
        // Returns null when no row matched, not an empty object.
        return found.isEmpty() ? null : found.get(0);
    }

    private List<SavedDevice> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is presized from the row count, and it is empty rather than null when the
            // table has no rows.
            final List<SavedDevice> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SavedDevice _item = new SavedDevice();
                // Columns are looked up by name on every row; getColumnIndexOrThrow throws
                // IllegalArgumentException if the table lacks a column.
                _item.id = _cursor.getInt(_cursor.getColumnIndexOrThrow("id"));
                _item.ipAddress = _cursor.getString(_cursor.getColumnIndexOrThrow("ipAddress"));
                _item.friendlyName = _cursor.getString(_cursor.getColumnIndexOrThrow("friendlyName"));
                _item.modelName = _cursor.getString(_cursor.getColumnIndexOrThrow("modelName"));
                _item.modelNumber = _cursor.getString(_cursor.getColumnIndexOrThrow("modelNumber"));
                _item.lastKnownIPAddress = _cursor.getString(_cursor.getColumnIndexOrThrow("lastKnownIPAddress"));
                _item.lastSeenOnWifi = _cursor.getString(_cursor.getColumnIndexOrThrow("lastSeenOnWifi"));
                _item.lastConnected = _cursor.getLong(_cursor.getColumnIndexOrThrow("lastConnected"));
                _item.lastDetection = _cursor.getLong(_cursor.getColumnIndexOrThrow("lastDetection"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen on every exit, including a
            // failed read, so the query goes back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The table needs no type converters, so this list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
