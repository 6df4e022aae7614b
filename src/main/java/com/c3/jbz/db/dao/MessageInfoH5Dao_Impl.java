/*
 * Implements the message DAO on a RoomDatabase. The constructor builds two statement adapters
 * once; they bind a MessageInfoH5's fields into an INSERT OR REPLACE and a DELETE statement. Each
 * write method runs its batch inside its own transaction. The lookup binds the key into a pooled
 * query, reads at most the first row into a new MessageInfoH5, and returns null when nothing
 * matches.
 */
package com.c3.jbz.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.c3.jbz.vo.MessageInfoH5;

public class MessageInfoH5Dao_Impl implements MessageInfoH5Dao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfMessageInfoH5;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageInfoH5;
  public MessageInfoH5Dao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 and 2 follow the column list order, keyId then content, so bind must fill
    // them in that order.
    this.__insertionAdapterOfMessageInfoH5 = new EntityInsertionAdapter<MessageInfoH5>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MessageInfoH5`(`keyId`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageInfoH5 value) {
        // A null field is bound as SQL NULL instead of being passed to bindString.
        if (value.keyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.keyId);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
      }
    };
    // Rows are matched only by keyId; the entity's content plays no part in the delete.
    this.__deletionAdapterOfMessageInfoH5 = new EntityDeletionOrUpdateAdapter<MessageInfoH5>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MessageInfoH5` WHERE `keyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageInfoH5 value) {
        if (value.keyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.keyId);
        }
      }
    };
  }

  @Override
  public void insertMessageInfoH5(MessageInfoH5... messageInfoH5) {
    // If any row in the batch throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the whole batch back. For example, when inserting three messages and the third fails, none
    // of them is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageInfoH5.insert(messageInfoH5);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessageInfoH5(MessageInfoH5... messageInfoH5) {
    __db.beginTransaction();
    try {
      // Each entity is deleted by its own keyId; an entity whose key has no row deletes nothing
      // and raises no error.
      __deletionAdapterOfMessageInfoH5.handleMultiple(messageInfoH5);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageInfoH5 loadMessageInfoH5(String keyId) {
    final String _sql = "SELECT * FROM MessageInfoH5 where keyId=? ";
    // The statement is taken from a shared pool with one argument slot and must be released, which
    // happens in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQL, keyId = NULL is never true, so a null key always returns null.
    if (keyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, and the call throws if the result lacks either column.
      final int _cursorIndexOfKeyId = _cursor.getColumnIndexOrThrow("keyId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final MessageInfoH5 _result;
      // Only the first row is read; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpKeyId;
        _tmpKeyId = _cursor.getString(_cursorIndexOfKeyId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result = new MessageInfoH5(_tmpKeyId,_tmpContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
