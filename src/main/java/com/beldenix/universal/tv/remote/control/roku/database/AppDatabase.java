/*
 * Room database that exposes a single DAO for the stored Task rows.
 */
package com.beldenix.universal.tv.remote.control.roku.database;

import androidx.room.RoomDatabase;

import dao.TaskDao;

public abstract class AppDatabase extends RoomDatabase {

  public abstract TaskDao taskDao();

}
