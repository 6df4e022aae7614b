package com.c3.jbz.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.c3.jbz.vo.MessageInfoH5;

/**
 * <h1>数据库访问</h1>
 *
 */
@Dao
public interface MessageInfoH5Dao {
    /**
     * 将数据插入数据库，如果已经存在就替换旧数据
     *
     * @param messageInfoH5 新数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessageInfoH5(MessageInfoH5... messageInfoH5);

    /**
     * 删除数据
     *
     * @param messageInfoH5 老数据
     */
    @Delete
    void deleteMessageInfoH5(MessageInfoH5... messageInfoH5);

    /**
     * 加载消息
     *
     * @param keyId 消息的keyId
     * @return 消息内容
     */
    @Query("SELECT * FROM MessageInfoH5 where keyId=:keyId ")
    MessageInfoH5 loadMessageInfoH5(String keyId);

}
