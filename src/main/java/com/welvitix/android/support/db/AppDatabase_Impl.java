/*
 * Implements AppDatabase on top of Room's RoomOpenHelper. It creates the message and
 * message_impression tables in a new file and checks an existing file against the same schema. On
 * open it turns on foreign keys, starts invalidation tracking and runs any registered callbacks.
 * Each impression row belongs to one message and position and is deleted along with its message.
 * Each DAO accessor creates its implementation once per database object and then reuses it.
 */
package com.welvitix.android.support.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welvitix.android.support.db.dao.MessageDao;
import com.welvitix.android.support.db.dao.MessageDaoImpl;
import com.welvitix.android.support.db.dao.MessageImpressionDao;
import com.welvitix.android.support.db.dao.MessageImpressionDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Both DAO fields are volatile, so the unlocked null check in the accessors sees a reference
   * that another thread set under the lock.
   */
  private volatile MessageDao _messageDao;

  private volatile MessageImpressionDao _messageImpressionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match the TableInfo built in validateMigration exactly, including
        // nullability and primary-key position, or checking an existing file fails there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `update_time` INTEGER NOT NULL, `start_hour` TEXT, `end_hour` TEXT, `frequency` TEXT, `positions` TEXT, `summary` TEXT, `target_content` TEXT, `title` TEXT, `type` INTEGER NOT NULL, `style` INTEGER NOT NULL, `style_version` INTEGER NOT NULL, `shown` INTEGER NOT NULL, `channel` TEXT, `extra_data` TEXT, PRIMARY KEY(`id`))");
        // The composite key allows one row per message and position. ON DELETE CASCADE removes a
        // message's impressions along with it, which only takes effect because onOpen turns
        // foreign keys on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_impression` (`message_id` INTEGER NOT NULL, `position` TEXT NOT NULL, `total` INTEGER NOT NULL, `remain` INTEGER NOT NULL, `last_show_time` INTEGER NOT NULL, PRIMARY KEY(`message_id`, `position`), FOREIGN KEY(`message_id`) REFERENCES `message`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with the identity hash, which RoomOpenHelper
        // compares with the hash passed at the end of this constructor call; the two strings must
        // stay equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ec212d69f89d2d47c08d6b08733dc171\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the two app tables; room_master_table stays, and createAllTables replaces
        // its row.
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `message_impression`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check is needed because the callback list may not be set.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before the callbacks run,
        // because both may use the open database.
        AppDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a not-null flag and a primary-key position, where 0
        // means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(17);
        _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessage.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
        _columnsMessage.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0));
        _columnsMessage.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsMessage.put("start_hour", new TableInfo.Column("start_hour", "TEXT", false, 0));
        _columnsMessage.put("end_hour", new TableInfo.Column("end_hour", "TEXT", false, 0));
        _columnsMessage.put("frequency", new TableInfo.Column("frequency", "TEXT", false, 0));
        _columnsMessage.put("positions", new TableInfo.Column("positions", "TEXT", false, 0));
        _columnsMessage.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
        _columnsMessage.put("target_content", new TableInfo.Column("target_content", "TEXT", false, 0));
        _columnsMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsMessage.put("style", new TableInfo.Column("style", "INTEGER", true, 0));
        _columnsMessage.put("style_version", new TableInfo.Column("style_version", "INTEGER", true, 0));
        _columnsMessage.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0));
        _columnsMessage.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsMessage.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        // TableInfo.read reads the real layout from the file. Any difference in columns, keys or
        // indices throws here, so a migration that leaves the table in another shape stops the
        // open.
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle message(com.welvitix.android.support.db.entity.MessageEntity).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageImpression = new HashMap<String, TableInfo.Column>(5);
        _columnsMessageImpression.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 1));
        // Position 2 makes this the second part of the key after message_id, matching PRIMARY
        // KEY(`message_id`, `position`).
        _columnsMessageImpression.put("position", new TableInfo.Column("position", "TEXT", true, 2));
        _columnsMessageImpression.put("total", new TableInfo.Column("total", "INTEGER", true, 0));
        _columnsMessageImpression.put("remain", new TableInfo.Column("remain", "INTEGER", true, 0));
        _columnsMessageImpression.put("last_show_time", new TableInfo.Column("last_show_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageImpression = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, then the
        // child and parent columns; they must mirror the FOREIGN KEY clause in createAllTables.
        _foreignKeysMessageImpression.add(new TableInfo.ForeignKey("message", "CASCADE", "NO ACTION", Arrays.asList("message_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMessageImpression = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageImpression = new TableInfo("message_impression", _columnsMessageImpression, _foreignKeysMessageImpression, _indicesMessageImpression);
        final TableInfo _existingMessageImpression = TableInfo.read(_db, "message_impression");
        if (! _infoMessageImpression.equals(_existingMessageImpression)) {
          throw new IllegalStateException("Migration didn't properly handle message_impression(com.welvitix.android.support.db.entity.MessageImpressionEntity).\n"
                  + " Expected:\n" + _infoMessageImpression + "\n"
                  + " Found:\n" + _existingMessageImpression);
        }
      }
    }, "ec212d69f89d2d47c08d6b08733dc171");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration and gets RoomOpenHelper as its
    // callback, so the delegate above runs whenever the file is opened through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Clearing runs a write transaction, so a call from the main thread is rejected before any
    // work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    super.beginTransaction();
    try {
      // Impressions reference messages, so they are deleted first.
      _db.execSQL("DELETE FROM `message_impression`");
      _db.execSQL("DELETE FROM `message`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a DELETE throws; without setTransactionSuccessful, both
      // deletes roll back together.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables the tracker watches for writes.
    return new InvalidationTracker(this, "message","message_impression");
  }

  @Override
  public MessageDao messageDao() {
    // The fast path skips the lock once the field is set; locking on this object keeps it to one
    // MessageDaoImpl per database even when threads race.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDaoImpl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public MessageImpressionDao impressionDao() {
    // Same pattern as messageDao, using the same lock object.
    if (_messageImpressionDao != null) {
      return _messageImpressionDao;
    } else {
      synchronized(this) {
        if(_messageImpressionDao == null) {
          _messageImpressionDao = new MessageImpressionDaoImpl(this);
        }
        return _messageImpressionDao;
      }
    }
  }
}
