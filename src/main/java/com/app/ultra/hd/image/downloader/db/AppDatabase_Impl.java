/*
 * Builds the Room plumbing behind AppDatabase: createOpenHelper wraps a RoomOpenHelper delegate
 * that creates, drops and checks the FilterModel table and records the schema's identity hash,
 * then returns a SQLite open helper made by the configuration's factory. createInvalidationTracker
 * watches FilterModel so observers are told of writes, and onOpen stores the opened database and
 * starts that tracker. queryDao hands out one lazily built QueryDao_Impl shared by all callers,
 * and clearAllTables empties the table off the main thread.
 */
package com.app.ultra.hd.image.downloader.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation that Room.databaseBuilder loads for AppDatabase, in the form Room generates:
 * schema version 1 with the one FilterModel table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written once under the lock in queryDao, and volatile so a thread that skips the lock still
  // sees a fully built DAO.
  private volatile QueryDao _queryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 is the schema version; the two equal hash strings passed after it are
    // compared with the hash stored in room_master_table to tell whether an existing file matches
    // this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // id is the autoincrement key, so a FilterModel inserted with id 0 gets a fresh row id;
        // query is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FilterModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT, `type` INTEGER NOT NULL, `size` INTEGER NOT NULL, `color` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 holds the identity hash, and INSERT OR REPLACE keeps a single row
        // there if the tables are created again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '858a46e1d25ae7b5e11c373af7d84078')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the entity table is dropped; room_master_table is left for createAllTables to
        // overwrite.
        db.execSQL("DROP TABLE IF EXISTS `FilterModel`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection in the inherited field, then lets the invalidation tracker set up
        // its change tracking on that same connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Builds the expected column set: each Column takes name, affinity, not-null flag and
        // position in the primary key (1 for id, 0 for the rest), with no default values.
        final HashMap<String, TableInfo.Column> _columnsFilterModel = new HashMap<String, TableInfo.Column>(5);
        _columnsFilterModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterModel.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterModel.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterModel.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterModel.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFilterModel = new TableInfo("FilterModel", _columnsFilterModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the columns, keys and indices the file actually has; any difference, such as a
        // missing column or a changed not-null flag, fails validation with both descriptions in
        // the message.
        final TableInfo _existingFilterModel = TableInfo.read(db, "FilterModel");
        if (!_infoFilterModel.equals(_existingFilterModel)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterModel(com.app.ultra.hd.image.downloader.ui.models.FilterModel).\n"
                  + " Expected:\n" + _infoFilterModel + "\n"
                  + " Found:\n" + _existingFilterModel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "858a46e1d25ae7b5e11c373af7d84078", "858a46e1d25ae7b5e11c373af7d84078");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The empty shadow-table and view maps mean only the FilterModel table itself is watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FilterModel");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block, so this throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs through the database's own begin and end calls so the invalidation tracker
      // learns of the change.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FilterModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages back to the main
      // file and VACUUM then shrinks it; VACUUM cannot run inside a transaction, hence the check
      // for an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public QueryDao queryDao() {
    // Double-checked lazy init: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_queryDao != null) {
      return _queryDao;
    } else {
      synchronized(this) {
        if(_queryDao == null) {
          _queryDao = new QueryDao_Impl(this);
        }
        return _queryDao;
      }
    }
  }
}
