/*
 * Holds the RoomDatabase it receives; the interface declares no queries to carry out.
 */
package com.c3.jbz.db.dao;

import android.arch.persistence.room.RoomDatabase;

public class MessageInfoDao_Impl implements MessageInfoDao {
  private final RoomDatabase __db;

  public MessageInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
