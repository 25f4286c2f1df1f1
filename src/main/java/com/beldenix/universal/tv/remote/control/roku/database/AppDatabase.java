package com.beldenix.universal.tv.remote.control.roku.database;

import G0.y_2;

import dao.TaskDao;

/**
 * Room database whose single DAO is taskDao.
 */
public abstract class AppDatabase extends y_2 {

  public abstract TaskDao taskDao();

}
