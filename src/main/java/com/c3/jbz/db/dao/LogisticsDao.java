package com.c3.jbz.db.dao;

import android.arch.persistence.room.Dao;

/**
 * <h1>物流消息</h1>
 * The `Logistics` table's access; the app reads and writes none of it yet.
 */
@Dao
public interface LogisticsDao {
}
