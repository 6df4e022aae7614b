/*
 * Keeps the given database; no queries exist, since the interface is empty.
 */
package com.c3.jbz.db.dao;

import android.arch.persistence.room.RoomDatabase;

public class NoticeDao_Impl implements NoticeDao {
  private final RoomDatabase __db;

  public NoticeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
