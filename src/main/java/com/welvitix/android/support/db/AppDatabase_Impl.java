package com.welvitix.android.support.db;

import android.arch.persistence.room.e;
import android.arch.persistence.room.g;
import android.arch.persistence.room.i;

import com.welvitix.android.support.db.dao.MessageDao;
import com.welvitix.android.support.db.dao.MessageDaoImpl;
import com.welvitix.android.support.db.dao.MessageImpressionDao;
import com.welvitix.android.support.db.dao.MessageImpressionDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  private volatile MessageDao _messageDao;

  private volatile MessageImpressionDao _messageImpressionDao;

  @Override
  protected android.arch.persistence.a.c_2 b(android.arch.persistence.room.a_2 configuration) {
    // Schema version 1; the identity hash passed with it must match the one written into
    // room_master_table.
    final i _openCallback = new i(configuration, new i.a_2(1) {
      @Override
      public void b(android.arch.persistence.a.b_2 _db) {
        // Create tables in dependency order: message_impression references message, so message
        // must exist first.
        _db.c("CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `update_time` INTEGER NOT NULL, `start_hour` TEXT, `end_hour` TEXT, `frequency` TEXT, `positions` TEXT, `summary` TEXT, `target_content` TEXT, `title` TEXT, `type` INTEGER NOT NULL, `style` INTEGER NOT NULL, `style_version` INTEGER NOT NULL, `shown` INTEGER NOT NULL, `channel` TEXT, `extra_data` TEXT, PRIMARY KEY(`id`))");
        // Rows here are removed automatically when their message row is deleted, but only with
        // foreign keys enabled on the connection.
        _db.c("CREATE TABLE IF NOT EXISTS `message_impression` (`message_id` INTEGER NOT NULL, `position` TEXT NOT NULL, `total` INTEGER NOT NULL, `remain` INTEGER NOT NULL, `last_show_time` INTEGER NOT NULL, PRIMARY KEY(`message_id`, `position`), FOREIGN KEY(`message_id`) REFERENCES `message`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema hash that is compared on later opens to detect a changed
        // schema.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ec212d69f89d2d47c08d6b08733dc171\")");
      }

      @Override
      public void a(android.arch.persistence.a.b_2 _db) {
        // Used on destructive migration; tables dropped in the other order would still succeed
        // since cascade deletes are not triggered by DROP here.
        _db.c("DROP TABLE IF EXISTS `message`");
        _db.c("DROP TABLE IF EXISTS `message_impression`");
      }

      @Override
      protected void d(android.arch.persistence.a.b_2 _db) {
        // Forward creation to every registered callback, including the logging one from
        // AppDatabase.
        if (AppDatabase_Impl.this.b != null) {
          int _size = AppDatabase_Impl.this.b.size();
          for (int _i = 0; _i < _size; _i++) {
            ((g.b_2) AppDatabase_Impl.this.b.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void c(android.arch.persistence.a.b_2 _db) {
        // The connection is recorded before anything else so later work on this database uses it.
        AppDatabase_Impl.this.a = _db;
        // Must be set on each open; SQLite leaves foreign keys off per connection, which would
        // disable the ON DELETE CASCADE.
        _db.c("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.b != null) {
          int _size = AppDatabase_Impl.this.b.size();
          for (int _i = 0; _i < _size; _i++) {
            ((g.b_2) AppDatabase_Impl.this.b.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.persistence.a.b_2 _db) {
        // Expected schema of message; the last argument is the primary key position, 0 meaning not
        // part of the key.
        final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsMessage = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(17);
        _columnsMessage.put("id", new android.arch.persistence.room.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsMessage.put("start_time", new android.arch.persistence.room.b.a_2.a_3("start_time", "TEXT", false, 0));
        _columnsMessage.put("end_time", new android.arch.persistence.room.b.a_2.a_3("end_time", "TEXT", false, 0));
        _columnsMessage.put("update_time", new android.arch.persistence.room.b.a_2.a_3("update_time", "INTEGER", true, 0));
        _columnsMessage.put("start_hour", new android.arch.persistence.room.b.a_2.a_3("start_hour", "TEXT", false, 0));
        _columnsMessage.put("end_hour", new android.arch.persistence.room.b.a_2.a_3("end_hour", "TEXT", false, 0));
        _columnsMessage.put("frequency", new android.arch.persistence.room.b.a_2.a_3("frequency", "TEXT", false, 0));
        _columnsMessage.put("positions", new android.arch.persistence.room.b.a_2.a_3("positions", "TEXT", false, 0));
        _columnsMessage.put("summary", new android.arch.persistence.room.b.a_2.a_3("summary", "TEXT", false, 0));
        _columnsMessage.put("target_content", new android.arch.persistence.room.b.a_2.a_3("target_content", "TEXT", false, 0));
        _columnsMessage.put("title", new android.arch.persistence.room.b.a_2.a_3("title", "TEXT", false, 0));
        _columnsMessage.put("type", new android.arch.persistence.room.b.a_2.a_3("type", "INTEGER", true, 0));
        _columnsMessage.put("style", new android.arch.persistence.room.b.a_2.a_3("style", "INTEGER", true, 0));
        _columnsMessage.put("style_version", new android.arch.persistence.room.b.a_2.a_3("style_version", "INTEGER", true, 0));
        _columnsMessage.put("shown", new android.arch.persistence.room.b.a_2.a_3("shown", "INTEGER", true, 0));
        _columnsMessage.put("channel", new android.arch.persistence.room.b.a_2.a_3("channel", "TEXT", false, 0));
        _columnsMessage.put("extra_data", new android.arch.persistence.room.b.a_2.a_3("extra_data", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.b.a_2.b_2> _foreignKeysMessage = new HashSet<android.arch.persistence.room.b.a_2.b_2>(0);
        final HashSet<android.arch.persistence.room.b.a_2.d_2> _indicesMessage = new HashSet<android.arch.persistence.room.b.a_2.d_2>(0);
        final android.arch.persistence.room.b.a_2 _infoMessage = new android.arch.persistence.room.b.a_2("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final android.arch.persistence.room.b.a_2 _existingMessage = android.arch.persistence.room.b.a_2.a(_db, "message");
        // Any mismatch after a migration aborts the open rather than running on a drifted table.
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle message(com.welvitix.android.support.db.entity.MessageEntity).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        final HashMap<String, android.arch.persistence.room.b.a_2.a_3> _columnsMessageImpression = new HashMap<String, android.arch.persistence.room.b.a_2.a_3>(5);
        _columnsMessageImpression.put("message_id", new android.arch.persistence.room.b.a_2.a_3("message_id", "INTEGER", true, 1));
        // Second primary key column, so one impression row exists per message and position pair.
        _columnsMessageImpression.put("position", new android.arch.persistence.room.b.a_2.a_3("position", "TEXT", true, 2));
        _columnsMessageImpression.put("total", new android.arch.persistence.room.b.a_2.a_3("total", "INTEGER", true, 0));
        _columnsMessageImpression.put("remain", new android.arch.persistence.room.b.a_2.a_3("remain", "INTEGER", true, 0));
        _columnsMessageImpression.put("last_show_time", new android.arch.persistence.room.b.a_2.a_3("last_show_time", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.b.a_2.b_2> _foreignKeysMessageImpression = new HashSet<android.arch.persistence.room.b.a_2.b_2>(1);
        // Arguments mirror the DDL: ON DELETE CASCADE, ON UPDATE NO ACTION, message_id pointing at
        // message.id.
        _foreignKeysMessageImpression.add(new android.arch.persistence.room.b.a_2.b_2("message", "CASCADE", "NO ACTION", Arrays.asList("message_id"), Arrays.asList("id")));
        final HashSet<android.arch.persistence.room.b.a_2.d_2> _indicesMessageImpression = new HashSet<android.arch.persistence.room.b.a_2.d_2>(0);
        final android.arch.persistence.room.b.a_2 _infoMessageImpression = new android.arch.persistence.room.b.a_2("message_impression", _columnsMessageImpression, _foreignKeysMessageImpression, _indicesMessageImpression);
        final android.arch.persistence.room.b.a_2 _existingMessageImpression = android.arch.persistence.room.b.a_2.a(_db, "message_impression");
        if (! _infoMessageImpression.equals(_existingMessageImpression)) {
          throw new IllegalStateException("Migration didn't properly handle message_impression(com.welvitix.android.support.db.entity.MessageImpressionEntity).\n"
                  + " Expected:\n" + _infoMessageImpression + "\n"
                  + " Found:\n" + _existingMessageImpression);
        }
      }
    }, "ec212d69f89d2d47c08d6b08733dc171");
    final android.arch.persistence.a.c_2.b_2 _sqliteConfig = android.arch.persistence.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.arch.persistence.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected e c() {
    // These table names are the ones watched for changes; a new table must be added here too.
    return new e(this, "message","message_impression");
  }

  /**
   * Lazily creates one DAO per database; the volatile field lets the fast path skip the lock once
   * set.
   */
  @Override
  public MessageDao messageDao() {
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
