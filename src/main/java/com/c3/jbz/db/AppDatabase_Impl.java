/*
 * Defines the SQLite schema behind AppDatabase and hands out its DAOs. createOpenHelper wraps a
 * RoomOpenHelper delegate for schema version 2 in the open-helper factory taken from the
 * DatabaseConfiguration. That delegate creates or drops the four tables MessageInfo, Notice,
 * Logistics and MessageInfoH5, and checks their shape after a migration. On open it stores the
 * connection and starts invalidation tracking before user callbacks run. createInvalidationTracker
 * names the same four tables so that changes to them are tracked, and each DAO is built lazily
 * once per database object and then shared.
 */
package com.c3.jbz.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.c3.jbz.db.dao.LogisticsDao;
import com.c3.jbz.db.dao.LogisticsDao_Impl;
import com.c3.jbz.db.dao.MessageInfoDao;
import com.c3.jbz.db.dao.MessageInfoDao_Impl;
import com.c3.jbz.db.dao.MessageInfoH5Dao;
import com.c3.jbz.db.dao.MessageInfoH5Dao_Impl;
import com.c3.jbz.db.dao.NoticeDao;
import com.c3.jbz.db.dao.NoticeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances stay null until first requested; volatile lets the unsynchronized null
   * check in each getter see a fully built object.
   */
  private volatile MessageInfoDao _messageInfoDao;

  private volatile NoticeDao _noticeDao;

  private volatile LogisticsDao _logisticsDao;

  private volatile MessageInfoH5Dao _messageInfoH5Dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version 2 and the hash string passed at the end must agree with the hash written
    // into room_master_table in createAllTables. RoomOpenHelper compares the stored hash on open
    // to detect a schema that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // msgId is the primary key of the three message tables, so two rows with the same msgId
        // cannot exist. In each of them, notificationId is the only other NOT NULL column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageInfo` (`msgId` TEXT NOT NULL, `title` TEXT, `body` TEXT, `head` TEXT, `foot` TEXT, `date` INTEGER, `clickLink` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notice` (`msgId` TEXT NOT NULL, `title` TEXT, `date` INTEGER, `clickLink` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Logistics` (`msgId` TEXT NOT NULL, `title` TEXT, `date` INTEGER, `clickLink` TEXT, `status` TEXT, `goodsPic` TEXT, `expressNo` TEXT, `notificationId` INTEGER NOT NULL, `receiveTime` INTEGER, `userId` TEXT, PRIMARY KEY(`msgId`))");
        // MessageInfoH5 is a plain key/content table keyed by keyId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageInfoH5` (`keyId` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`keyId`))");
        // Room's bookkeeping table. INSERT OR REPLACE keeps a single row and overwrites the stored
        // hash whenever the tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"12d2f8abb06389c5199cb48e6357a379\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table. RoomOpenHelper calls
        // this when a destructive migration is allowed, then rebuilds the tables through
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `MessageInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Notice`");
        _db.execSQL("DROP TABLE IF EXISTS `Logistics`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageInfoH5`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks given to the database builder and is null when none were
        // added. They run in registration order, after createAllTables has made the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker initialised before user onOpen
        // callbacks, so a callback that queries or observes tables sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Called after migrations run. It rebuilds the expected shape of each table and compares
        // it with what TableInfo.read finds in the live database. It throws on the first mismatch,
        // so a faulty migration fails at open instead of leaving a schema the DAOs do not expect.
        final HashMap<String, TableInfo.Column> _columnsMessageInfo = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, SQL type, NOT NULL flag and primary-key position. msgId gets
        // 1 as the first and only key column, while 0 marks a column outside the key; the map
        // capacity 10 equals the column count.
        _columnsMessageInfo.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsMessageInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMessageInfo.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsMessageInfo.put("head", new TableInfo.Column("head", "TEXT", false, 0));
        _columnsMessageInfo.put("foot", new TableInfo.Column("foot", "TEXT", false, 0));
        _columnsMessageInfo.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsMessageInfo.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        // notificationId is the one non-key column checked as NOT NULL, matching the create
        // statement, so a migration that adds it as nullable fails this check.
        _columnsMessageInfo.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsMessageInfo.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsMessageInfo.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        // The table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageInfo = new TableInfo("MessageInfo", _columnsMessageInfo, _foreignKeysMessageInfo, _indicesMessageInfo);
        final TableInfo _existingMessageInfo = TableInfo.read(_db, "MessageInfo");
        // The exception text lists both the expected and the found table shape, which shows which
        // column differs.
        if (! _infoMessageInfo.equals(_existingMessageInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MessageInfo(com.c3.jbz.vo.MessageInfo).\n"
                  + " Expected:\n" + _infoMessageInfo + "\n"
                  + " Found:\n" + _existingMessageInfo);
        }
        // Notice repeats the MessageInfo check without body, head and foot: 7 columns, with the
        // same key and NOT NULL rules.
        final HashMap<String, TableInfo.Column> _columnsNotice = new HashMap<String, TableInfo.Column>(7);
        _columnsNotice.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsNotice.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNotice.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsNotice.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        _columnsNotice.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsNotice.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsNotice.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotice = new TableInfo("Notice", _columnsNotice, _foreignKeysNotice, _indicesNotice);
        final TableInfo _existingNotice = TableInfo.read(_db, "Notice");
        if (! _infoNotice.equals(_existingNotice)) {
          throw new IllegalStateException("Migration didn't properly handle Notice(com.c3.jbz.vo.Notice).\n"
                  + " Expected:\n" + _infoNotice + "\n"
                  + " Found:\n" + _existingNotice);
        }
        // Logistics adds status, goodsPic and expressNo to the seven Notice columns, giving 10.
        final HashMap<String, TableInfo.Column> _columnsLogistics = new HashMap<String, TableInfo.Column>(10);
        _columnsLogistics.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsLogistics.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsLogistics.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsLogistics.put("clickLink", new TableInfo.Column("clickLink", "TEXT", false, 0));
        _columnsLogistics.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsLogistics.put("goodsPic", new TableInfo.Column("goodsPic", "TEXT", false, 0));
        _columnsLogistics.put("expressNo", new TableInfo.Column("expressNo", "TEXT", false, 0));
        _columnsLogistics.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0));
        _columnsLogistics.put("receiveTime", new TableInfo.Column("receiveTime", "INTEGER", false, 0));
        _columnsLogistics.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogistics = new TableInfo("Logistics", _columnsLogistics, _foreignKeysLogistics, _indicesLogistics);
        final TableInfo _existingLogistics = TableInfo.read(_db, "Logistics");
        if (! _infoLogistics.equals(_existingLogistics)) {
          throw new IllegalStateException("Migration didn't properly handle Logistics(com.c3.jbz.vo.Logistics).\n"
                  + " Expected:\n" + _infoLogistics + "\n"
                  + " Found:\n" + _existingLogistics);
        }
        // Only keyId is required here; content may be null.
        final HashMap<String, TableInfo.Column> _columnsMessageInfoH5 = new HashMap<String, TableInfo.Column>(2);
        _columnsMessageInfoH5.put("keyId", new TableInfo.Column("keyId", "TEXT", true, 1));
        _columnsMessageInfoH5.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageInfoH5 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageInfoH5 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageInfoH5 = new TableInfo("MessageInfoH5", _columnsMessageInfoH5, _foreignKeysMessageInfoH5, _indicesMessageInfoH5);
        final TableInfo _existingMessageInfoH5 = TableInfo.read(_db, "MessageInfoH5");
        if (! _infoMessageInfoH5.equals(_existingMessageInfoH5)) {
          throw new IllegalStateException("Migration didn't properly handle MessageInfoH5(com.c3.jbz.vo.MessageInfoH5).\n"
                  + " Expected:\n" + _infoMessageInfoH5 + "\n"
                  + " Found:\n" + _existingMessageInfoH5);
        }
      }
    }, "12d2f8abb06389c5199cb48e6357a379");
    // Binds the callback to the database file named in the configuration. The factory chooses the
    // concrete SQLite helper, so the same delegate works with whatever factory the builder
    // supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Must name the same tables created above; a table left out here would not report its changes
    // to observers.
    return new InvalidationTracker(this, "MessageInfo", "Notice", "Logistics", "MessageInfoH5");
  }

  @Override
  public MessageInfoDao messageInfoDao() {
    // Double-checked locking: the fast path returns the cached DAO without locking. The second
    // null check inside the lock stops two threads from each building one.
    if (_messageInfoDao != null) {
      return _messageInfoDao;
    } else {
      synchronized(this) {
        if(_messageInfoDao == null) {
          _messageInfoDao = new MessageInfoDao_Impl(this);
        }
        return _messageInfoDao;
      }
    }
  }

  @Override
  public NoticeDao noticeDao() {
    // Same pattern as messageInfoDao. All four getters lock this object, so building one DAO
    // briefly blocks first-time requests for the others.
    if (_noticeDao != null) {
      return _noticeDao;
    } else {
      synchronized(this) {
        if(_noticeDao == null) {
          _noticeDao = new NoticeDao_Impl(this);
        }
        return _noticeDao;
      }
    }
  }

  @Override
  public LogisticsDao logisticsDao() {
    // Returns the same LogisticsDao_Impl for the life of this database object.
    if (_logisticsDao != null) {
      return _logisticsDao;
    } else {
      synchronized(this) {
        if(_logisticsDao == null) {
          _logisticsDao = new LogisticsDao_Impl(this);
        }
        return _logisticsDao;
      }
    }
  }

  @Override
  public MessageInfoH5Dao messageInfoH5Dao() {
    // Once the DAO exists, later calls never enter the synchronized block.
    if (_messageInfoH5Dao != null) {
      return _messageInfoH5Dao;
    } else {
      synchronized(this) {
        if(_messageInfoH5Dao == null) {
          _messageInfoH5Dao = new MessageInfoH5Dao_Impl(this);
        }
        return _messageInfoH5Dao;
      }
    }
  }
}
