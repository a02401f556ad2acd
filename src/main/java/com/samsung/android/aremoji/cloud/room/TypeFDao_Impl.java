/*
 * Implements the TypeFDao interface on a Room database, storing TypeF objects as rows of
 * typeFTable and reading them back. The constructor builds one insertion adapter, one deletion
 * adapter and eight shared SQL statements; the write methods reuse them. Each write acquires its
 * statement, binds arguments, runs it inside a transaction and releases it in a finally block.
 * Each read runs a SELECT, maps every row column by column into a TypeF, then closes the cursor
 * and releases the query. Rows carry two integer flags, typef_deleted and typef_dirty, which the
 * update methods set or clear by package name, often together with typef_timestamp.
 */
package com.samsung.android.aremoji.cloud.room;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TypeFDao_Impl implements TypeFDao {
  // The database that every query, statement and transaction here runs on; all adapters and shared
  // statements are bound to it in the constructor.
  private final RoomDatabase __db;

  // Writes a whole TypeF with INSERT OR REPLACE, so a row that conflicts with the new one on a key
  // or unique constraint is replaced instead of raising an error.
  private final EntityInsertionAdapter<TypeF> __insertionAdapterOfTypeF;

  // Deletes by typef_id alone; no other field of the passed object affects which row goes.
  private final EntityDeletionOrUpdateAdapter<TypeF> __deletionAdapterOfTypeF;

  // Empties the whole table; compare __preparedStmtOfDelete, which removes only one package's
  // rows.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Physically removes the rows for one package, unlike __preparedStmtOfSetDeleted, which only
  // flags them.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClearAllDirty;

  // Clears the dirty flag for one package and leaves typef_timestamp as it is.
  private final SharedSQLiteStatement __preparedStmtOfClearDirty;

  // Second clearDirty variant; like __preparedStmtOfClearDirty but it also overwrites
  // typef_timestamp.
  private final SharedSQLiteStatement __preparedStmtOfClearDirty_1;

  private final SharedSQLiteStatement __preparedStmtOfClearDeletedFlag;

  // Sets both the deleted and the dirty flag and stamps the time, so the row stays in the table
  // and shows up in both getAllDeleted and getAllDirty.
  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  private final SharedSQLiteStatement __preparedStmtOfSetDirty;

  // Builds the adapters and shared statements but runs no SQL; each statement's query text is only
  // used when it is first acquired.
  public TypeFDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTypeF = new EntityInsertionAdapter<TypeF>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object that has no id yet is not stored
        // with key 0; a nonzero id is kept and, with OR REPLACE, overwrites the row that already
        // has it. Example: getId() 0 binds NULL, getId() 7 binds 7.
        return "INSERT OR REPLACE INTO `typeFTable` (`typef_id`,`typef_cost`,`typef_type`,`typef_cp_name`,`typef_title`,`typef_package_name`,`typef_record_id`,`typef_timestamp`,`typef_deleted`,`typef_dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TypeF value) {
        stmt.bindLong(1, value.getId());
        // bindString does not take null, so each nullable String is checked and sent through
        // bindNull instead.
        if (value.getCost() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCost());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getCpName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCpName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPackageName());
        }
        if (value.getRecordId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRecordId());
        }
        // timestamp, deleted and dirty come from primitive getters, so they are bound directly
        // with no null check.
        stmt.bindLong(8, value.getTimestamp());
        stmt.bindLong(9, value.getDeleted());
        stmt.bindLong(10, value.getDirty());
      }
    };
    this.__deletionAdapterOfTypeF = new EntityDeletionOrUpdateAdapter<TypeF>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `typeFTable` WHERE `typef_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TypeF value) {
        // Only the id is bound; an object whose id matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM typeFTable";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null package name binds NULL, and `= NULL` never matches in SQL, so nothing is
        // deleted; the same holds for every statement below that filters on typef_package_name.
        final String _query = "DELETE FROM typeFTable WHERE typef_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row's dirty flag becomes 0, whatever its package.
        final String _query = "UPDATE typeFTable SET typef_dirty = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE typeFTable SET typef_dirty = 0 WHERE typef_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearDirty_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is timestamp first, package name second; clearDirty(String, long)
        // binds in exactly that order.
        final String _query = "UPDATE typeFTable SET typef_dirty = 0, typef_timestamp = ? WHERE typef_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearDeletedFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets only the deleted flag; dirty and timestamp keep their values.
        final String _query = "UPDATE typeFTable SET typef_deleted = 0 WHERE typef_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row marked here keeps all its data; it is removed only by delete, delete(String) or
        // deleteAll.
        final String _query = "UPDATE typeFTable SET typef_deleted = 1, typef_dirty = 1, typef_timestamp = ? WHERE typef_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks the row changed without touching typef_deleted, so a row that was flagged deleted
        // stays flagged.
        final String _query = "UPDATE typeFTable SET typef_dirty = 1, typef_timestamp = ? WHERE typef_package_name = ?";
        return _query;
      }
    };
  }

  @Override
  public List<TypeF> getAll() {
    final String _sql = "SELECT * FROM typeFTable";
    // Acquires a pooled query object with zero bound arguments; it must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws if
      // the table lacks a column, so a renamed column fails here instead of reading wrong data.
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_package_name");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_dirty");
      // The list is presized to the row count so adding every row needs no resizing.
      final List<TypeF> _result = new ArrayList<TypeF>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TypeF _item;
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        // isNull keeps an SQL NULL as a Java null instead of reading it as a string.
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpCpName;
        if (_cursor.isNull(_cursorIndexOfCpName)) {
          _tmpCpName = null;
        } else {
          _tmpCpName = _cursor.getString(_cursorIndexOfCpName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        // Timestamp is read as long and the two flags as int, matching the primitive types the
        // constructor takes.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        // The constructor's argument order (packageName, title, type, cost, cpName, timestamp,
        // deleted, dirty) differs from the column order; swapping two String arguments still
        // compiles but puts values in the wrong fields. Id and recordId are not constructor
        // arguments, so they are set afterwards.
        _item = new TypeF(_tmpPackageName, _tmpTitle, _tmpType, _tmpCost, _tmpCpName, _tmpTimestamp, _tmpDeleted, _tmpDirty);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and statement release run even if mapping throws; after release the pooled
      // query must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TypeF> getAllDeleted() {
    final String _sql = "SELECT * FROM typeFTable WHERE typef_deleted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_package_name");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_dirty");
      final List<TypeF> _result = new ArrayList<TypeF>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TypeF _item;
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpCpName;
        if (_cursor.isNull(_cursorIndexOfCpName)) {
          _tmpCpName = null;
        } else {
          _tmpCpName = _cursor.getString(_cursorIndexOfCpName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        _item = new TypeF(_tmpPackageName, _tmpTitle, _tmpType, _tmpCost, _tmpCpName, _tmpTimestamp, _tmpDeleted, _tmpDirty);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TypeF> getAllDirty() {
    final String _sql = "SELECT * FROM typeFTable WHERE typef_dirty = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_package_name");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_dirty");
      final List<TypeF> _result = new ArrayList<TypeF>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TypeF _item;
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpCpName;
        if (_cursor.isNull(_cursorIndexOfCpName)) {
          _tmpCpName = null;
        } else {
          _tmpCpName = _cursor.getString(_cursorIndexOfCpName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        _item = new TypeF(_tmpPackageName, _tmpTitle, _tmpType, _tmpCost, _tmpCpName, _tmpTimestamp, _tmpDeleted, _tmpDirty);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TypeF getTypeFByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM typeFTable WHERE typef_package_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which never matches `=`, so a null package name always yields
    // null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_package_name");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_dirty");
      final TypeF _result;
      // moveToFirst is false on an empty cursor, which leads to the null result in the else
      // branch.
      if(_cursor.moveToFirst()) {
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpCpName;
        if (_cursor.isNull(_cursorIndexOfCpName)) {
          _tmpCpName = null;
        } else {
          _tmpCpName = _cursor.getString(_cursorIndexOfCpName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        _result = new TypeF(_tmpPackageName, _tmpTitle, _tmpType, _tmpCost, _tmpCpName, _tmpTimestamp, _tmpDeleted, _tmpDirty);
        _result.setId(_tmpAvatarId);
        _result.setRecordId(_tmpRecordId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TypeF getTypeFByRecordId(final String recordId) {
    final String _sql = "SELECT * FROM typeFTable WHERE typef_record_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_package_name");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "typef_dirty");
      final TypeF _result;
      // Only the first row is mapped; any further matches are cut off by LIMIT 1 before they reach
      // the cursor.
      if(_cursor.moveToFirst()) {
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpCpName;
        if (_cursor.isNull(_cursorIndexOfCpName)) {
          _tmpCpName = null;
        } else {
          _tmpCpName = _cursor.getString(_cursorIndexOfCpName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        _result = new TypeF(_tmpPackageName, _tmpTitle, _tmpType, _tmpCost, _tmpCpName, _tmpTimestamp, _tmpDeleted, _tmpDirty);
        _result.setId(_tmpAvatarId);
        _result.setRecordId(_tmpRecordId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final TypeF typeF) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTypeF.insert(typeF);
      // Marking success before endTransaction commits; if the insert throws, this line is skipped
      // and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TypeF typeF) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTypeF.handle(typeF);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and handed back only after
    // endTransaction, so it is never reused while still executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows affected, which this method drops, so
      // callers cannot tell whether any row went.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void clearAllDirty() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllDirty.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllDirty.release(_stmt);
    }
  }

  @Override
  public void clearDirty(final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirty.acquire();
    int _argIndex = 1;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDirty.release(_stmt);
    }
  }

  @Override
  public void clearDirty(final String packageName, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirty_1.acquire();
    int _argIndex = 1;
    // The timestamp goes to placeholder 1 and the package name to 2, matching the SET-before-WHERE
    // order of the query.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDirty_1.release(_stmt);
    }
  }

  @Override
  public void clearDeletedFlag(final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDeletedFlag.acquire();
    int _argIndex = 1;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDeletedFlag.release(_stmt);
    }
  }

  @Override
  public void setDeleted(final String packageName, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
    int _argIndex = 1;
    // Placeholder 1 is the timestamp and placeholder 2 the package name; binding them the other
    // way round would compare the package column against a number and match nothing.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  @Override
  public void setDirty(final String packageName, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDirty.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      // If no row has the package name, this updates zero rows and still commits without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDirty.release(_stmt);
    }
  }

  // No type converters are needed, since every column maps to a Java String, int or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
