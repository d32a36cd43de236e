/*
 * Stores and reads FilterModel rows in the FilterModel table through Room. The constructor
 * prepares one insert, one delete and one update statement adapter, each binding a model's getters
 * to numbered placeholders. insert, delete and update each run their adapter inside a transaction
 * of its own. The two reads run a SELECT, map each cursor row into a new FilterModel, set its id
 * afterwards, and release the cursor and statement in a finally block.
 */
package com.app.ultra.hd.image.downloader.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.ultra.hd.image.downloader.ui.models.FilterModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QueryDao_Impl implements QueryDao {
  // The database that runs every statement and transaction below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FilterModel> __insertionAdapterOfFilterModel;

  private final EntityDeletionOrUpdateAdapter<FilterModel> __deletionAdapterOfFilterModel;

  private final EntityDeletionOrUpdateAdapter<FilterModel> __updateAdapterOfFilterModel;

  public QueryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilterModel = new EntityInsertionAdapter<FilterModel>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a model not yet saved is written without an
        // explicit id. OR ABORT makes a conflicting insert fail with an exception.
        return "INSERT OR ABORT INTO `FilterModel` (`id`,`query`,`type`,`size`,`color`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterModel value) {
        // Placeholder numbers follow the column list: 1 id, 2 query, 3 type, 4 size, 5 color.
        stmt.bindLong(1, value.getId());
        // bindString can't take null, so a null query is bound as SQL NULL.
        if (value.getQuery() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuery());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getSize());
        stmt.bindLong(5, value.getColor());
      }
    };
    this.__deletionAdapterOfFilterModel = new EntityDeletionOrUpdateAdapter<FilterModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the model's other fields don't matter, and an id with
        // no row deletes nothing.
        return "DELETE FROM `FilterModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFilterModel = new EntityDeletionOrUpdateAdapter<FilterModel>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten. The WHERE key is bound from the same getId, so
        // a row's id never changes through this update.
        return "UPDATE OR ABORT `FilterModel` SET `id` = ?,`query` = ?,`type` = ?,`size` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getQuery() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQuery());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getSize());
        stmt.bindLong(5, value.getColor());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(final FilterModel items) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert didn't throw, and endTransaction in
    // finally then commits or rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterModel.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FilterModel items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded.
      __deletionAdapterOfFilterModel.handle(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FilterModel items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A model whose id matches no row updates nothing and raises no error.
      __updateAdapterOfFilterModel.handle(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FilterModel> getAll() {
    // SQLite table names are case-insensitive, so filtermodel reads the FilterModel table.
    final String _sql = "SELECT * FROM filtermodel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name and reused for every row; a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final List<FilterModel> _result = new ArrayList<FilterModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpQuery;
        _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        // The constructor has no id parameter, so the key is set after construction.
        final FilterModel _item = new FilterModel(_tmpQuery,_tmpType,_tmpSize,_tmpColor);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both success and exception: closes the cursor and returns the query object to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilterModel> getItemsByQuery(final String query) {
    // With a null query the placeholder becomes NULL, and = NULL matches no row in SQL, so the
    // result is an empty list.
    final String _sql = "SELECT * from filtermodel WHERE `query`= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      // Rows are mapped exactly as in getAll.
      final List<FilterModel> _result = new ArrayList<FilterModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpQuery;
        _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final FilterModel _item = new FilterModel(_tmpQuery,_tmpType,_tmpSize,_tmpColor);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
