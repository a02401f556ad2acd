/*
 * Implements AppDatabase on top of Room. On open it creates or validates the single avatarTable at
 * schema version 1, sets up the invalidation tracker for that table and lazily builds one
 * AvatarDao per database instance. The identity hash stored in room_master_table must equal the
 * expected hash passed to RoomOpenHelper for an existing file to be accepted. clearAllTables
 * empties the table and then compacts the file.
 */
package com.samsung.android.aremoji.cloud.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the double-checked locking in avatarDao publishes a fully built DAO to other
  // threads.
  private volatile AvatarDao _avatarDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; a file at another version goes through migration, which, given
    // AppDatabase's builder, means dropping and recreating the table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // avatar_id auto-increments; timestamp, deleted and dirty are NOT NULL to match Avatar's
        // primitive fields, while the text columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `avatarTable` (`avatar_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `avatar_cost` TEXT, `avatar_type` TEXT, `avatar_cp_name` TEXT, `avatar_title` TEXT, `avatar_package_name` TEXT, `avatar_version` TEXT, `avatar_record_id` TEXT, `avatar_timestamp` INTEGER NOT NULL, `avatar_deleted` INTEGER NOT NULL, `avatar_dirty` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into a single fixed row (id 42). It is the same string passed
        // as the expected hash at the end of the RoomOpenHelper call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e5039d396c5ddc746d2b48e36243b7f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table and then tells each registered callback about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `avatarTable`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker initialised before user callbacks run,
        // so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of avatarTable: 11 columns, avatar_id as not-null primary key
        // position 1, the three INTEGER flag columns not null, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsAvatarTable = new HashMap<String, TableInfo.Column>(11);
        _columnsAvatarTable.put("avatar_id", new TableInfo.Column("avatar_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_cost", new TableInfo.Column("avatar_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_type", new TableInfo.Column("avatar_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_cp_name", new TableInfo.Column("avatar_cp_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_title", new TableInfo.Column("avatar_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_package_name", new TableInfo.Column("avatar_package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_version", new TableInfo.Column("avatar_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_record_id", new TableInfo.Column("avatar_record_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_timestamp", new TableInfo.Column("avatar_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_deleted", new TableInfo.Column("avatar_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAvatarTable.put("avatar_dirty", new TableInfo.Column("avatar_dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAvatarTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAvatarTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAvatarTable = new TableInfo("avatarTable", _columnsAvatarTable, _foreignKeysAvatarTable, _indicesAvatarTable);
        final TableInfo _existingAvatarTable = TableInfo.read(_db, "avatarTable");
        // Any difference in columns, types, nullability or keys yields a failed result carrying
        // both descriptions, which Room reports as an error when the database is opened.
        if (! _infoAvatarTable.equals(_existingAvatarTable)) {
          return new RoomOpenHelper.ValidationResult(false, "avatarTable(com.samsung.android.aremoji.cloud.room.Avatar).\n"
                  + " Expected:\n" + _infoAvatarTable + "\n"
                  + " Found:\n" + _existingAvatarTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0e5039d396c5ddc746d2b48e36243b7f", "4c98b3717085483b01829f83db1c64e5");
    // Passes the configured file name and the callback above to whichever SQLite open-helper
    // factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views exist, so only avatarTable is observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "avatarTable");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread. The delete runs in a transaction, and the finally block
    // always ends it. It then checkpoints the WAL and runs VACUUM only when no outer transaction
    // is active, because VACUUM cannot run inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `avatarTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AvatarDao.class, AvatarDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are defined, so Room has nothing to apply automatically for a
    // version change.
    return Arrays.asList();
  }

  @Override
  public AvatarDao avatarDao() {
    // The fast path avoids locking once the DAO exists; the second null check inside the lock
    // stops two threads from each creating one.
    if (_avatarDao != null) {
      return _avatarDao;
    } else {
      synchronized(this) {
        if(_avatarDao == null) {
          _avatarDao = new AvatarDao_Impl(this);
        }
        return _avatarDao;
      }
    }
  }
}
