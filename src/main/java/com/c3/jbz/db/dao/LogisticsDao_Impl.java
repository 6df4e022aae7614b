/*
 * Keeps the database it is given; the empty interface leaves nothing to run.
 */
package com.c3.jbz.db.dao;

import android.arch.persistence.room.RoomDatabase;

public class LogisticsDao_Impl implements LogisticsDao {
  private final RoomDatabase __db;

  public LogisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
