package com.c3.jbz.db.dao;

import android.arch.persistence.room.Dao;

/**
 * <h1>推送消息</h1>
 * The `MessageInfo` table's access; the app reads and writes none of it yet.
 */
@Dao
public interface MessageInfoDao {
}
