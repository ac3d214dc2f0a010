/*
 * Implements the app's Room database over six chat tables (Rosters, ChatMessages, ChatMucRooms,
 * ChatMucMember, ChatUser, MuteUser). createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and validates those tables and passes lifecycle events to any registered
 * callbacks. createInvalidationTracker lists the same tables so observers hear of writes to them.
 * clearAllTables empties all six in one transaction, and chatDao lazily builds one shared
 * ChatDaoImpl. The table names are repeated in clearAllTables, the tracker, the CREATE and DROP
 * statements and the validation block, so adding or renaming a table means changing each of those
 * places.
 */
package com.jallavia.chat.dbutils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the ChatDaoImpl once it is built; volatile so that a thread reading it outside the lock
   * in chatDao sees a fully constructed object rather than a partly published one.
   */
  private volatile ChatDao _chatDao;

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since deleting every row of six tables is blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if any DELETE throws, setTransactionSuccessful is never
      // reached, so endTransaction in the finally block rolls everything back and no table is left
      // half cleared.
      super.beginTransaction();
      // Only the six entity tables are emptied; room_master_table is not in this list, so the
      // stored identity hash survives and the schema still matches on the next open.
      for (String table : new String[] {"Rosters", "ChatMessages", "ChatMucRooms", "ChatMucMember", "ChatUser", "MuteUser"}) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so both maps are empty. The varargs names are the
    // tables whose changes the tracker reports, and a table left out here would have its writes go
    // unreported to observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Rosters","ChatMessages","ChatMucRooms","ChatMucMember","ChatUser","MuteUser");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 given to the delegate is the schema version. The two strings after the delegate are
    // the identity hash and the legacy hash that RoomOpenHelper checks against the value stored in
    // room_master_table; the first must equal the hash inserted in createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each statement uses IF NOT EXISTS, so a table that is already present is left untouched.
        // The NOT NULL columns here must line up with the true not-null flags in onValidateSchema,
        // or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Rosters` (`jid` TEXT NOT NULL, `name` TEXT, `type` TEXT, `profile` TEXT, `mobile_number` TEXT, `email` TEXT, `canSeeHisPresence` INTEGER NOT NULL, `canSeeMyPresence` INTEGER NOT NULL, `isSubcriptionPending` INTEGER NOT NULL, `isApproved` INTEGER NOT NULL, `lastseen` TEXT, PRIMARY KEY(`jid`))");
        // Rows are keyed by the pair (stanzaId, jid), so one stanzaId may appear once per jid. For
        // example, ('s1','a') and ('s1','b') can both exist, while a second ('s1','a') breaks the
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessages` (`userName` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `stanzaId` TEXT NOT NULL, `incoming` INTEGER NOT NULL, `thumbnail` TEXT, `localThumbnail` TEXT, `jid` TEXT NOT NULL, `remotePath` TEXT, `localPath` TEXT, `messageDate` INTEGER NOT NULL, `messageBody` TEXT, `type` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `delivered` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `messageText` TEXT, `displayName` TEXT, `fromGroup` INTEGER NOT NULL, `displayed` INTEGER NOT NULL, `userId` TEXT, `stickerImageId` INTEGER NOT NULL, `displayedStanzaId` TEXT, `repliedStanza` TEXT, `otherTypes` INTEGER NOT NULL, `correctionStanzaId` TEXT, `fromFCMPush` INTEGER NOT NULL, `adId` INTEGER NOT NULL, PRIMARY KEY(`stanzaId`, `jid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMucRooms` (`roomId` TEXT NOT NULL, `description` TEXT, `image` TEXT, `creationDate` INTEGER NOT NULL, `isLock` INTEGER NOT NULL, PRIMARY KEY(`roomId`))");
        // Only this table uses an autoincrement integer id, so the same roomId and userId pair can
        // be stored more than once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMucMember` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `roomId` TEXT NOT NULL, `userId` TEXT, `typeMuc` INTEGER NOT NULL)");
        // ChatUser is keyed by (userId, mJid), and MuteUser below by (jId, loginInUserId), so each
        // pair holds at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatUser` (`userId` TEXT NOT NULL, `mJid` TEXT NOT NULL, `mUrl` TEXT, `messageDate` INTEGER NOT NULL, `mLastMessage` TEXT, `mLastMessageType` INTEGER NOT NULL, `mUserName` TEXT, `mRemotePath` TEXT, `mLocalePath` TEXT, `stickerImageId` INTEGER NOT NULL, `vProfilePic` TEXT, `vVehicleColorCode` TEXT, `vVehicleBrandLogo` TEXT, `mOnlineStatus` INTEGER NOT NULL, PRIMARY KEY(`userId`, `mJid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MuteUser` (`jId` TEXT NOT NULL, `loginInUserId` TEXT NOT NULL, PRIMARY KEY(`jId`, `loginInUserId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so running this again overwrites the
        // stored hash instead of failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43b3db006425ada8106ff8152922b602')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the six entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `Rosters`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessages`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMucRooms`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatMucMember`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatUser`");
        _db.execSQL("DROP TABLE IF EXISTS `MuteUser`");
        // Callbacks are notified only after every drop has run, so onDestructiveMigration sees the
        // tables already gone; the loop is skipped when mCallbacks is null.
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
        // mDatabase is set, and the invalidation tracker initialised, before any callback's onOpen
        // runs, so callback code sees an open connection and a ready tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps and removes FTS sync triggers from the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk; each map's capacity equals the table's column count (11 here). In each Column,
        // the boolean is the not-null flag and the number after it is the column's position in the
        // primary key, where 0 means it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsRosters = new HashMap<String, TableInfo.Column>(11);
        // jid has key position 1, matching PRIMARY KEY(`jid`) in createAllTables.
        _columnsRosters.put("jid", new TableInfo.Column("jid", "TEXT", true, 1, null, 1));
        _columnsRosters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRosters.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsRosters.put("profile", new TableInfo.Column("profile", "TEXT", false, 0, null, 1));
        _columnsRosters.put("mobile_number", new TableInfo.Column("mobile_number", "TEXT", false, 0, null, 1));
        _columnsRosters.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsRosters.put("canSeeHisPresence", new TableInfo.Column("canSeeHisPresence", "INTEGER", true, 0, null, 1));
        _columnsRosters.put("canSeeMyPresence", new TableInfo.Column("canSeeMyPresence", "INTEGER", true, 0, null, 1));
        _columnsRosters.put("isSubcriptionPending", new TableInfo.Column("isSubcriptionPending", "INTEGER", true, 0, null, 1));
        _columnsRosters.put("isApproved", new TableInfo.Column("isApproved", "INTEGER", true, 0, null, 1));
        _columnsRosters.put("lastseen", new TableInfo.Column("lastseen", "TEXT", false, 0, null, 1));
        // The expected table has no foreign keys and no indices, so both sets stay empty; the same
        // holds for every table below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRosters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRosters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRosters = new TableInfo("Rosters", _columnsRosters, _foreignKeysRosters, _indicesRosters);
        final TableInfo _existingRosters = TableInfo.read(_db, "Rosters");
        // Tables are checked in the order Rosters, ChatMessages, ChatMucRooms, ChatMucMember,
        // ChatUser, MuteUser, and the first mismatch returns at once, so a later table's problem
        // is reported only once every earlier table matches.
        if (!_infoRosters.equals(_existingRosters)) {
          // The message names the table and its model class, then prints both the expected and the
          // found TableInfo so the differing column can be read off.
          return new RoomOpenHelper.ValidationResult(false, "Rosters(com.jallavia.chat.model.RosterBean).\n"
                  + " Expected:\n" + _infoRosters + "\n"
                  + " Found:\n" + _existingRosters);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(28);
        _columnsChatMessages.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsChatMessages.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        // stanzaId is key position 1 and jid below is position 2, the same order as PRIMARY
        // KEY(`stanzaId`, `jid`).
        _columnsChatMessages.put("stanzaId", new TableInfo.Column("stanzaId", "TEXT", true, 1, null, 1));
        _columnsChatMessages.put("incoming", new TableInfo.Column("incoming", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("localThumbnail", new TableInfo.Column("localThumbnail", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("jid", new TableInfo.Column("jid", "TEXT", true, 2, null, 1));
        _columnsChatMessages.put("remotePath", new TableInfo.Column("remotePath", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("messageDate", new TableInfo.Column("messageDate", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("messageBody", new TableInfo.Column("messageBody", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("delivered", new TableInfo.Column("delivered", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("messageText", new TableInfo.Column("messageText", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("fromGroup", new TableInfo.Column("fromGroup", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("displayed", new TableInfo.Column("displayed", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("stickerImageId", new TableInfo.Column("stickerImageId", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("displayedStanzaId", new TableInfo.Column("displayedStanzaId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("repliedStanza", new TableInfo.Column("repliedStanza", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("otherTypes", new TableInfo.Column("otherTypes", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("correctionStanzaId", new TableInfo.Column("correctionStanzaId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("fromFCMPush", new TableInfo.Column("fromFCMPush", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("adId", new TableInfo.Column("adId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMessages = new TableInfo("ChatMessages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final TableInfo _existingChatMessages = TableInfo.read(_db, "ChatMessages");
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMessages(com.jallavia.chat.model.ChatMessage).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMucRooms = new HashMap<String, TableInfo.Column>(5);
        _columnsChatMucRooms.put("roomId", new TableInfo.Column("roomId", "TEXT", true, 1, null, 1));
        _columnsChatMucRooms.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsChatMucRooms.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsChatMucRooms.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", true, 0, null, 1));
        _columnsChatMucRooms.put("isLock", new TableInfo.Column("isLock", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMucRooms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMucRooms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMucRooms = new TableInfo("ChatMucRooms", _columnsChatMucRooms, _foreignKeysChatMucRooms, _indicesChatMucRooms);
        final TableInfo _existingChatMucRooms = TableInfo.read(_db, "ChatMucRooms");
        if (!_infoChatMucRooms.equals(_existingChatMucRooms)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMucRooms(com.jallavia.chat.model.ChatMucRoom).\n"
                  + " Expected:\n" + _infoChatMucRooms + "\n"
                  + " Found:\n" + _existingChatMucRooms);
        }
        final HashMap<String, TableInfo.Column> _columnsChatMucMember = new HashMap<String, TableInfo.Column>(4);
        // id is the only key column; roomId is not null but outside the key.
        _columnsChatMucMember.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChatMucMember.put("roomId", new TableInfo.Column("roomId", "TEXT", true, 0, null, 1));
        _columnsChatMucMember.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
        _columnsChatMucMember.put("typeMuc", new TableInfo.Column("typeMuc", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMucMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMucMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMucMember = new TableInfo("ChatMucMember", _columnsChatMucMember, _foreignKeysChatMucMember, _indicesChatMucMember);
        final TableInfo _existingChatMucMember = TableInfo.read(_db, "ChatMucMember");
        if (!_infoChatMucMember.equals(_existingChatMucMember)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMucMember(com.jallavia.chat.model.ChatMucMember).\n"
                  + " Expected:\n" + _infoChatMucMember + "\n"
                  + " Found:\n" + _existingChatMucMember);
        }
        final HashMap<String, TableInfo.Column> _columnsChatUser = new HashMap<String, TableInfo.Column>(14);
        // userId and mJid are key positions 1 and 2, matching PRIMARY KEY(`userId`, `mJid`).
        _columnsChatUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsChatUser.put("mJid", new TableInfo.Column("mJid", "TEXT", true, 2, null, 1));
        _columnsChatUser.put("mUrl", new TableInfo.Column("mUrl", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("messageDate", new TableInfo.Column("messageDate", "INTEGER", true, 0, null, 1));
        _columnsChatUser.put("mLastMessage", new TableInfo.Column("mLastMessage", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("mLastMessageType", new TableInfo.Column("mLastMessageType", "INTEGER", true, 0, null, 1));
        _columnsChatUser.put("mUserName", new TableInfo.Column("mUserName", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("mRemotePath", new TableInfo.Column("mRemotePath", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("mLocalePath", new TableInfo.Column("mLocalePath", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("stickerImageId", new TableInfo.Column("stickerImageId", "INTEGER", true, 0, null, 1));
        _columnsChatUser.put("vProfilePic", new TableInfo.Column("vProfilePic", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("vVehicleColorCode", new TableInfo.Column("vVehicleColorCode", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("vVehicleBrandLogo", new TableInfo.Column("vVehicleBrandLogo", "TEXT", false, 0, null, 1));
        _columnsChatUser.put("mOnlineStatus", new TableInfo.Column("mOnlineStatus", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatUser = new TableInfo("ChatUser", _columnsChatUser, _foreignKeysChatUser, _indicesChatUser);
        final TableInfo _existingChatUser = TableInfo.read(_db, "ChatUser");
        if (!_infoChatUser.equals(_existingChatUser)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatUser(com.jallavia.chat.model.ChatUser).\n"
                  + " Expected:\n" + _infoChatUser + "\n"
                  + " Found:\n" + _existingChatUser);
        }
        final HashMap<String, TableInfo.Column> _columnsMuteUser = new HashMap<String, TableInfo.Column>(2);
        // jId and loginInUserId are key positions 1 and 2, matching PRIMARY KEY(`jId`,
        // `loginInUserId`).
        _columnsMuteUser.put("jId", new TableInfo.Column("jId", "TEXT", true, 1, null, 1));
        _columnsMuteUser.put("loginInUserId", new TableInfo.Column("loginInUserId", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMuteUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMuteUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMuteUser = new TableInfo("MuteUser", _columnsMuteUser, _foreignKeysMuteUser, _indicesMuteUser);
        final TableInfo _existingMuteUser = TableInfo.read(_db, "MuteUser");
        if (!_infoMuteUser.equals(_existingMuteUser)) {
          return new RoomOpenHelper.ValidationResult(false, "MuteUser(com.jallavia.chat.model.MuteUser).\n"
                  + " Expected:\n" + _infoMuteUser + "\n"
                  + " Found:\n" + _existingMuteUser);
        }
        // Reached only when all six tables match; the success result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "43b3db006425ada8106ff8152922b602", "e7888457b2c0dfcb029810e0819351a0");
    // The SQLite-level helper takes its database name from the Room configuration and uses the
    // RoomOpenHelper as its callback, which is how the create, open, migrate and validate steps
    // above get invoked. The configured factory then builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ChatDao is the only DAO, so the map has a single entry listing the converters ChatDaoImpl
    // reports that it needs.
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ChatDao chatDao() {
    // Fast path without locking once the DAO exists.
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // first check and taking the lock; without this check, two ChatDaoImpl instances could be
        // created.
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }
}
