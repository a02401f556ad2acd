/*
 * Room's concrete database for typeFTable. createOpenHelper wraps a schema-version-1 delegate in a
 * RoomOpenHelper; the delegate creates, drops and checks the table, and on open records the
 * database, starts the invalidation tracker and notifies registered callbacks.
 * createInvalidationTracker watches typeFTable alone. getTypeFDao lazily builds one DAO that all
 * callers share. clearAllTables deletes every row in a transaction, then checkpoints and vacuums
 * the file.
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
public final class TypeFSyncDB_Impl extends TypeFSyncDB {
  // Volatile so the unlocked read in getTypeFDao never sees a DAO reference before its
  // construction is visible.
  private volatile TypeFDao _typeFDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version; when a stored file has another version with no migration, the
    // builder's destructive fallback runs dropAllTables and then createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags must match the TableInfo built in
        // onValidateSchema, or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `typeFTable` (`typef_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typef_cost` TEXT, `typef_type` TEXT, `typef_cp_name` TEXT, `typef_title` TEXT, `typef_package_name` TEXT, `typef_record_id` TEXT, `typef_timestamp` INTEGER NOT NULL, `typef_deleted` INTEGER NOT NULL, `typef_dirty` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash that RoomOpenHelper compares on open with the first hash
        // given to its constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5870f1eed1469f4e45b131346b1c574d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `typeFTable`");
        // mCallbacks is null when no callback was added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks are told only after typeFTable is gone, so they see the emptied schema.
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
        // Set before the tracker starts so that queries made from here on use this open database.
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
        // Runs before any migration step, so no sync triggers are left on tables that the
        // migration changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTypeFTable = new HashMap<String, TableInfo.Column>(10);
        // Arguments are name, affinity, notNull, primary-key position (1 only for typef_id, 0
        // otherwise) and default value (none).
        _columnsTypeFTable.put("typef_id", new TableInfo.Column("typef_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_cost", new TableInfo.Column("typef_cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_type", new TableInfo.Column("typef_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_cp_name", new TableInfo.Column("typef_cp_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_title", new TableInfo.Column("typef_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_package_name", new TableInfo.Column("typef_package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_record_id", new TableInfo.Column("typef_record_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_timestamp", new TableInfo.Column("typef_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_deleted", new TableInfo.Column("typef_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTypeFTable.put("typef_dirty", new TableInfo.Column("typef_dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTypeFTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTypeFTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTypeFTable = new TableInfo("typeFTable", _columnsTypeFTable, _foreignKeysTypeFTable, _indicesTypeFTable);
        // equals compares columns, foreign keys and indices; the empty sets above mean the stored
        // table must have neither.
        final TableInfo _existingTypeFTable = TableInfo.read(_db, "typeFTable");
        if (! _infoTypeFTable.equals(_existingTypeFTable)) {
          // A false result makes opening fail, with this text showing expected against found
          // schema.
          return new RoomOpenHelper.ValidationResult(false, "typeFTable(com.samsung.android.aremoji.cloud.room.TypeF).\n"
                  + " Expected:\n" + _infoTypeFTable + "\n"
                  + " Found:\n" + _existingTypeFTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5870f1eed1469f4e45b131346b1c574d", "5af04daeebb53b5741bfde86e4fb445f");
    // configuration.name is the file name from the builder, typef_database.db.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only writes to typeFTable notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "typeFTable");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries are allowed, which TypeFSyncDB's
    // builder does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `typeFTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint moves write-ahead-log pages into the main file; VACUUM is skipped
      // while an outer transaction is open, since SQLite refuses it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters the DAO needs, so Room can check that each was supplied.
    _typeConvertersMap.put(TypeFDao.class, TypeFDao_Impl.getRequiredConverters());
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
    // No automatic migrations are declared.
    return Arrays.asList();
  }

  @Override
  public TypeFDao getTypeFDao() {
    // Fast path without locking; the synchronized block below rechecks, so two racing threads
    // still get the same DAO.
    if (_typeFDao != null) {
      return _typeFDao;
    } else {
      synchronized(this) {
        if(_typeFDao == null) {
          _typeFDao = new TypeFDao_Impl(this);
        }
        return _typeFDao;
      }
    }
  }
}
