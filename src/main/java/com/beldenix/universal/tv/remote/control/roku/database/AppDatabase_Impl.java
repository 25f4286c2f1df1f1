package com.beldenix.universal.tv.remote.control.roku.database;

import G0.A_2;
import G0.p_2;
import G0.y_2;

import I0.g_2;

import dao.TaskDao;
import dao.TaskDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation for the single Task table at schema version 1.
 */
public final class AppDatabase_Impl extends AppDatabase {

  public volatile TaskDao _taskDao;

  @Override
  public androidx.room.InvalidationTracker g() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the Task table is watched for changes; there are no shadow tables or views.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "Task");
  }

  @Override
  public K0.c_2 h(p_2 configuration) {
    // The 1 passed here is the schema version checked against the stored database.
    final A_2 _openCallback = new A_2(configuration, new A_2.a_2(1) {
      @Override
      public void a(K0.b_2 _db) {
        _db.w("CREATE TABLE IF NOT EXISTS `Task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ipAddress` TEXT, `friendlyName` TEXT, `modelName` TEXT, `modelNumber` TEXT, `lastKnownIPAddress` TEXT, `lastSeenOnWifi` TEXT, `lastConnected` INTEGER NOT NULL, `lastDetection` INTEGER NOT NULL)");
        _db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Id 42 marks the row holding the identity hash, which must equal the first hash passed
        // below or opening fails.
        _db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0c7bc3db79f289c90772f51d36ddae2f')");
      }

      @Override
      public void b(K0.b_2 _db) {
        // Drops the table without migrating, so all stored Task rows are lost.
        _db.w("DROP TABLE IF EXISTS `Task`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((y_2.b_2) AppDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(K0.b_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((y_2.b_2) AppDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(K0.b_2 _db) {
        // The open database is kept on the instance before the registered callbacks are told.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.r(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((y_2.b_2) AppDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(K0.b_2 _db) {
      }

      @Override
      public void f(K0.b_2 _db) {
        // Called before migration checks; the helper in I0 acts on the open database.
        I0.c_2.a(_db);
      }

      @Override
      public A_2.b_2 g(K0.b_2 _db) {
        // The expected schema: id is the only non-null primary key column, and lastConnected and
        // lastDetection are non-null integers.
        final HashMap<String, g_2.a_2> _columnsTask = new HashMap<String, g_2.a_2>(9);
        _columnsTask.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTask.put("ipAddress", new g_2.a_2("ipAddress", "TEXT", false, 0, null, 1));
        _columnsTask.put("friendlyName", new g_2.a_2("friendlyName", "TEXT", false, 0, null, 1));
        _columnsTask.put("modelName", new g_2.a_2("modelName", "TEXT", false, 0, null, 1));
        _columnsTask.put("modelNumber", new g_2.a_2("modelNumber", "TEXT", false, 0, null, 1));
        _columnsTask.put("lastKnownIPAddress", new g_2.a_2("lastKnownIPAddress", "TEXT", false, 0, null, 1));
        _columnsTask.put("lastSeenOnWifi", new g_2.a_2("lastSeenOnWifi", "TEXT", false, 0, null, 1));
        _columnsTask.put("lastConnected", new g_2.a_2("lastConnected", "INTEGER", true, 0, null, 1));
        _columnsTask.put("lastDetection", new g_2.a_2("lastDetection", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysTask = new HashSet(0);
        final HashSet _indicesTask = new HashSet(0);
        final g_2 _infoTask = new g_2("Task", _columnsTask, _foreignKeysTask, _indicesTask);
        final g_2 _existingTask = g_2.a(_db, "Task");
        // Any difference from the stored table, including an extra column or index, reports the
        // database as invalid along with both descriptions.
        if (! _infoTask.equals(_existingTask)) {
          return new A_2.b_2(false, "Task(com.beldenix.universal.tv.remote.control.roku.database.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        return new A_2.b_2(true, null);
      }
    }, "0c7bc3db79f289c90772f51d36ddae2f", "d24513e0d95a745771fc9a844cf67930");
    final K0.c_2.b_2 _sqliteConfig = K0.c_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final K0.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> m() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TaskDao.class, TaskDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public TaskDao taskDao() {
    // Double-checked creation: the volatile field lets later calls skip the lock, while the lock
    // makes sure only one TaskDao_Impl is built.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }
}
