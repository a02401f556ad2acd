/*
 * Reads and writes rows of avatarTable for the AvatarDao interface, turning each row into an
 * Avatar and each Avatar back into bound statement arguments. Queries take a pooled
 * RoomSQLiteQuery, read a Cursor by column name and release both in finally. Writes go either
 * through an entity adapter keyed by avatar_id or through one of the shared prepared statements,
 * each inside its own transaction. The avatar_dirty and avatar_deleted columns carry the sync
 * state: setDirty, setDeleted and updateAllDirty raise the dirty flag, getAllForSync reads the
 * dirty rows, and the clearDirty variants, clearAllDirty and updateFromServer lower it again.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the database and one adapter or shared statement per kind of write, all built once in the
 * constructor and reused by every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AvatarDao_Impl implements AvatarDao {
  // Database that all adapters, shared statements and queries of this class run against.
  private final RoomDatabase __db;

  // Writes a whole Avatar with INSERT OR REPLACE; only insert uses it.
  private final EntityInsertionAdapter<Avatar> __insertionAdapterOfAvatar;

  // Deletes by avatar_id alone; only delete(Avatar) uses it.
  private final EntityDeletionOrUpdateAdapter<Avatar> __deletionAdapterOfAvatar;

  // Rewrites every column of the row whose avatar_id matches; only update(Avatar) uses it.
  private final EntityDeletionOrUpdateAdapter<Avatar> __updateAdapterOfAvatar;

  // Each shared statement from here on is handed out by acquire and taken back by release, so
  // every method that uses one releases it in finally or later calls cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Deletes by avatar_record_id, not by avatar_id.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Sets version, timestamp and dirty for one package name.
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Copies the server's fields onto the row of a package name and zeroes deleted and dirty.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFromServer;

  // Zeroes dirty on every row.
  private final SharedSQLiteStatement __preparedStmtOfClearAllDirty;

  // Zeroes dirty for one avatar_id.
  private final SharedSQLiteStatement __preparedStmtOfClearDirty;

  // Zeroes dirty and writes a new timestamp for one avatar_id.
  private final SharedSQLiteStatement __preparedStmtOfClearDirty_1;

  // Zeroes dirty for one package name.
  private final SharedSQLiteStatement __preparedStmtOfClearDirty_2;

  // Sets dirty to 1 on every row.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllDirty;

  // Marks a package's row deleted and dirty without removing it.
  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  // Raises dirty and stamps the time for one package name.
  private final SharedSQLiteStatement __preparedStmtOfSetDirty;

  // Builds every adapter and statement up front; createQuery only supplies SQL text, which is
  // compiled when a statement is first acquired.
  public AvatarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAvatar = new EntityInsertionAdapter<Avatar>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an Avatar whose id was never set is written
        // without a key and the database picks one; OR REPLACE overwrites a conflicting row
        // instead of failing. The eleven placeholders match the eleven bind calls below, in column
        // order.
        return "INSERT OR REPLACE INTO `avatarTable` (`avatar_id`,`avatar_cost`,`avatar_type`,`avatar_cp_name`,`avatar_title`,`avatar_package_name`,`avatar_version`,`avatar_record_id`,`avatar_timestamp`,`avatar_deleted`,`avatar_dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Avatar value) {
        // Positions follow the column list: 1 id, 2 to 8 the text fields, 9 timestamp, 10 deleted,
        // 11 dirty. A null text field is bound as SQL NULL.
        stmt.bindLong(1, value.getId());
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
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVersion());
        }
        if (value.getRecordId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRecordId());
        }
        // Timestamp, deleted and dirty are bound without a null check, as numbers.
        stmt.bindLong(9, value.getTimestamp());
        stmt.bindLong(10, value.getDeleted());
        stmt.bindLong(11, value.getDirty());
      }
    };
    this.__deletionAdapterOfAvatar = new EntityDeletionOrUpdateAdapter<Avatar>(__db) {
      @Override
      public String createQuery() {
        // Only avatar_id picks the row, so an Avatar with id 0, or with an id not in the table,
        // deletes nothing.
        return "DELETE FROM `avatarTable` WHERE `avatar_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Avatar value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAvatar = new EntityDeletionOrUpdateAdapter<Avatar>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint conflict and undoes its change. The WHERE
        // placeholder is the twelfth argument, so avatar_id is both written back and used to find
        // the row.
        return "UPDATE OR ABORT `avatarTable` SET `avatar_id` = ?,`avatar_cost` = ?,`avatar_type` = ?,`avatar_cp_name` = ?,`avatar_title` = ?,`avatar_package_name` = ?,`avatar_version` = ?,`avatar_record_id` = ?,`avatar_timestamp` = ?,`avatar_deleted` = ?,`avatar_dirty` = ? WHERE `avatar_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Avatar value) {
        stmt.bindLong(1, value.getId());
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
        if (value.getVersion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVersion());
        }
        if (value.getRecordId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRecordId());
        }
        stmt.bindLong(9, value.getTimestamp());
        stmt.bindLong(10, value.getDeleted());
        stmt.bindLong(11, value.getDirty());
        // Position 12 fills the WHERE clause with the same id bound at position 1, so this update
        // never moves a row to another key.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes, soft-deleted ones included.
        final String _query = "DELETE FROM avatarTable";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL record id never equals anything, so rows without a record id are never removed by
        // this statement.
        final String _query = "DELETE FROM avatarTable WHERE avatar_record_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is version, timestamp, dirty, package name; update binds in this
        // order, not in the order of its parameters.
        final String _query = "UPDATE avatarTable SET avatar_version = ?, avatar_timestamp = ?, avatar_dirty = ? WHERE avatar_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFromServer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // deleted and dirty are fixed at 0 in the SQL, so a row written from server values is
        // undeleted and getAllForSync no longer returns it. Seven text and number placeholders
        // come before the package name in the WHERE clause.
        final String _query = "UPDATE avatarTable SET avatar_cost = ?, avatar_type = ?, avatar_cp_name = ?, avatar_title = ?, avatar_timestamp = ?, avatar_version = ?, avatar_record_id = ?, avatar_deleted = 0, avatar_dirty = 0 WHERE avatar_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the flag on all rows in one statement.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by avatar_id only and leaves the timestamp as it was.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 0 WHERE avatar_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearDirty_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also stamps the row; timestamp is the first placeholder and id the second.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 0, avatar_timestamp = ? WHERE avatar_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearDirty_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by package name; a NULL package name matches no row.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 0 WHERE avatar_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every row, so the next getAllForSync returns the whole table.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A soft delete: the row stays, with deleted set to 1 and dirty raised so getAllForSync
        // still returns it. The timestamp placeholder comes before the package name.
        final String _query = "UPDATE avatarTable SET avatar_deleted = 1, avatar_dirty = 1, avatar_timestamp = ? WHERE avatar_package_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Raises dirty and stamps the time without changing any other field, deleted included.
        final String _query = "UPDATE avatarTable SET avatar_dirty = 1, avatar_timestamp = ? WHERE avatar_package_name = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Avatar> getAll() {
    final String _sql = "SELECT * FROM avatarTable";
    // Takes a query from Room's pool sized for 0 arguments; the finally block gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if this thread is inside a suspending (coroutine) transaction, where a blocking call
    // like this one is not allowed.
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by column name, so the column order of SELECT * does not
      // matter; a missing column throws before any row is read.
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      // Sizes the list to the row count of the cursor.
      final List<Avatar> _result = new ArrayList<Avatar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Avatar _item;
        final int _tmpAvatarId;
        _tmpAvatarId = _cursor.getInt(_cursorIndexOfAvatarId);
        final String _tmpCost;
        // Each text column is checked with isNull first, so a NULL column becomes a null field.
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        final long _tmpTimestamp;
        // Timestamp is read as a long and deleted and dirty as ints, with no null check.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        final int _tmpDirty;
        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty);
        // The constructor takes version after timestamp, unlike the column order. Id, record id,
        // deleted and dirty are not constructor arguments, so they are set on the new object
        // afterwards.
        _item = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _item.setDeleted(_tmpDeleted);
        _item.setDirty(_tmpDirty);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released even when a column lookup or a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Avatar> getAllForSync() {
    final String _sql = "SELECT * FROM avatarTable WHERE avatar_dirty = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      // Empty list when no row is dirty, for example right after clearAllDirty.
      final List<Avatar> _result = new ArrayList<Avatar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Avatar _item;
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
        // Same field order as in getAll: version is the last constructor argument.
        _item = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _item.setDeleted(_tmpDeleted);
        _item.setDirty(_tmpDirty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Avatar> getAllFromId(final List<Integer> avatarIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM avatarTable WHERE avatar_id IN (");
    final int _inputSize = avatarIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size and must match the placeholders appended above,
    // because the pooled query is sized by it.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : avatarIds) {
      // A null id is bound as NULL, which never equals avatar_id, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      // Ids with no row are skipped, so the result can be shorter than avatarIds, and rows come
      // back in the database's order, not the order of the list.
      final List<Avatar> _result = new ArrayList<Avatar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Avatar _item_1;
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
        // Mapped exactly as in getAll; the name differs only to stay apart from the loop variable
        // above.
        _item_1 = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _item_1.setId(_tmpAvatarId);
        _item_1.setRecordId(_tmpRecordId);
        _item_1.setDeleted(_tmpDeleted);
        _item_1.setDirty(_tmpDirty);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Avatar> getAllFromRecordId(final String recordId) {
    final String _sql = "SELECT * FROM avatarTable WHERE avatar_record_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // NULL must be bound through bindNull; comparing with = NULL then yields no match.
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      final List<Avatar> _result = new ArrayList<Avatar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Avatar _item;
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
        _item = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _item.setId(_tmpAvatarId);
        _item.setRecordId(_tmpRecordId);
        _item.setDeleted(_tmpDeleted);
        _item.setDirty(_tmpDirty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Avatar getAvatarByPackageName(final String packageName) {
    // LIMIT 1 keeps only the first row the query returns; which row that is among several with one
    // package name is not fixed by this SQL.
    final String _sql = "SELECT * FROM avatarTable WHERE avatar_package_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null package name binds NULL, which matches no row, so the method then returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      final Avatar _result;
      // moveToFirst is false when no row matched, and that is the only path to a null result.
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
        // Mapped like the list queries, but into the single result instead of a list.
        _result = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _result.setId(_tmpAvatarId);
        _result.setRecordId(_tmpRecordId);
        _result.setDeleted(_tmpDeleted);
        _result.setDirty(_tmpDirty);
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
  public Avatar getAvatarByRecordId(final String recordId) {
    // Lookup by record id with the same first-row-or-null rule as getAvatarByPackageName.
    final String _sql = "SELECT * FROM avatarTable WHERE avatar_record_id = ? LIMIT 1";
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
      final int _cursorIndexOfAvatarId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_id");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cost");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_type");
      final int _cursorIndexOfCpName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_cp_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_title");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_package_name");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_version");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_record_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_deleted");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_dirty");
      final Avatar _result;
      // No matching row, or a null record id, leads to the null branch below.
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
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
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
        _result = new Avatar(_tmpCost, _tmpType, _tmpCpName, _tmpTitle, _tmpPackageName, _tmpTimestamp, _tmpVersion);
        _result.setId(_tmpAvatarId);
        _result.setRecordId(_tmpRecordId);
        _result.setDeleted(_tmpDeleted);
        _result.setDirty(_tmpDirty);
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
  public void insert(final Avatar avatar) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles its statement once and binds this Avatar into it.
      __insertionAdapterOfAvatar.insert(avatar);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Avatar avatar) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAvatar.handle(avatar);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs the bound statement; the count of changed rows it returns is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final String recordId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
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
  public void update(final Avatar avatar) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAvatar.handle(avatar);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final String packageName, final String version, final long time, final int dirty) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 3;
    // dirty is written as given, so the caller chooses whether the row is marked for sync.
    _stmt.bindLong(_argIndex, dirty);
    _argIndex = 4;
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
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void updateFromServer(final String cost, final String type, final String cpName, final String title, final String packageName, final long time, final String version, final String recordId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFromServer.acquire();
    int _argIndex = 1;
    if (cost == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cost);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 3;
    if (cpName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cpName);
    }
    _argIndex = 4;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 5;
    // time goes to position 5, before version, although version comes after time among the
    // parameters only by chance of the SQL order.
    _stmt.bindLong(_argIndex, time);
    _argIndex = 6;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 7;
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
    }
    _argIndex = 8;
    // The package name fills the WHERE clause at position 8; null matches no row.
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
      __preparedStmtOfUpdateFromServer.release(_stmt);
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
  public void clearDirty(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirty.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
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
  public void clearDirty(final int id, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirty_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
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
  public void clearDirty(final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirty_2.acquire();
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
      __preparedStmtOfClearDirty_2.release(_stmt);
    }
  }

  @Override
  public void updateAllDirty() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllDirty.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllDirty.release(_stmt);
    }
  }

  @Override
  public void setDeleted(final String packageName, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  @Override
  public boolean isAvatarExist(final String packageName) {
    final String _sql = "SELECT EXISTS(SELECT * FROM avatarTable WHERE avatar_package_name = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any nonzero value means at least one row matched.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDirty.release(_stmt);
    }
  }

  @Override
  public int getDataCount() {
    final String _sql = "SELECT COUNT(*) FROM avatarTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO declares no type converters, so the list is always empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
