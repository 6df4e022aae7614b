package com.c3.jbz.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;

import com.c3.jbz.db.dao.LogisticsDao;
import com.c3.jbz.db.dao.MessageInfoDao;
import com.c3.jbz.db.dao.MessageInfoH5Dao;
import com.c3.jbz.db.dao.NoticeDao;

/**
 * The app's Room database (schema version 2); AppDatabase_Impl builds it. C3App opens it once.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract MessageInfoDao messageInfoDao();

    public abstract NoticeDao noticeDao();

    public abstract LogisticsDao logisticsDao();

    public abstract MessageInfoH5Dao messageInfoH5Dao();

    /**
     * Empties every table in one transaction (AppDatabase_Impl predates this Room method).
     */
    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String table : new String[]{"MessageInfo", "Notice", "Logistics", "MessageInfoH5"}) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
