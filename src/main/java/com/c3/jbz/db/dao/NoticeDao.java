package com.c3.jbz.db.dao;

import android.arch.persistence.room.Dao;

/**
 * <h1>通知</h1>
 * The `Notice` table's access; the app reads and writes none of it yet.
 */
@Dao
public interface NoticeDao {
}
