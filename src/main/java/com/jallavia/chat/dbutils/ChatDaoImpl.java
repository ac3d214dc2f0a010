/*
 * Implements the ChatDao data-access interface on a Room database that holds chat messages, chat
 * users (one row per conversation) and muted contacts. The constructor builds the insert, update
 * and delete adapters and the shared statements once. Each write method runs one of them inside
 * its own transaction on __db. Each query method binds its arguments into a pooled
 * RoomSQLiteQuery, walks the cursor and copies every column into a new model object, so callers
 * get plain lists or objects with no open cursor. Messages are matched by stanzaId together with
 * jid, users by userId together with mJid, and mute entries by jId together with loginInUserId.
 */
package com.jallavia.chat.dbutils;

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

import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.model.ChatMucMember;
import com.jallavia.chat.model.ChatMucRoom;
import com.jallavia.chat.model.ChatUser;
import com.jallavia.chat.model.MuteUser;
import com.jallavia.chat.model.RosterBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no state beyond the database reference and the reusable statements built in the
 * constructor, so methods share only those. Every method blocks the calling thread until SQLite
 * returns. Write methods open and close their own transaction. When a caller already holds an
 * outer transaction on the same database, each call becomes a nested step, and its work commits or
 * rolls back with that outer transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  // The database that every query, transaction and compiled statement in this class goes through.
  // Each adapter and shared statement below is bound to this same instance, so they can't be
  // reused with another database.
  private final RoomDatabase __db;

  // Writes every ChatMessage column with INSERT OR REPLACE, and only insertMessage uses it. With
  // REPLACE, a row that clashes on a unique or primary key is deleted and the new row is inserted
  // in its place. Inserting the same message twice therefore leaves one row with the later values
  // instead of failing.
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  // Writes every ChatUser column with INSERT OR REPLACE, and only insertChatUser uses it. A
  // clashing row is replaced as a whole, so fields left null on the new object overwrite stored
  // values with NULL rather than keeping them.
  private final EntityInsertionAdapter<ChatUser> __insertionAdapterOfChatUser;

  // Inserts a (jId, loginInUserId) pair into MuteUser with INSERT OR REPLACE, and only
  // insertMuteUser uses it. Muting a pair that clashes with an existing row replaces that row
  // instead of throwing.
  private final EntityInsertionAdapter<MuteUser> __insertionAdapterOfMuteUser;

  // Deletes from ChatMessages using only the stanzaId and jid taken from the object passed in; the
  // other fields play no part. deleteMessage is its only user.
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  // Deletes the MuteUser row whose jId and loginInUserId equal those of the object passed in.
  // deleteMuteUser is its only user.
  private final EntityDeletionOrUpdateAdapter<MuteUser> __deletionAdapterOfMuteUser;

  // Rewrites every column of a ChatUser row, found by the object's own userId and mJid.
  // updateChatUser is its only user.
  private final EntityDeletionOrUpdateAdapter<ChatUser> __updateAdapterOfChatUser;

  // Rewrites every column of a ChatMessages row, found by the object's own stanzaId and jid.
  // updateMessage is its only user.
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  // One compiled DELETE on ChatUser shared across calls. A caller must acquire it, bind it and
  // release it; deleteUser does all three in that order.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  // Shared UPDATE that marks a conversation's messages as displayed. It changes a flag and removes
  // no rows; clearChatHistory is its only user.
  private final SharedSQLiteStatement __preparedStmtOfClearChatHistory;

  // Shared DELETE of the messages for one jid and one userId. Both values must match, so it
  // removes fewer rows than the jid alone would. deleteMessages is its only user.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByJid;

  // Shared DELETE keyed only by stanzaId, so it can remove rows that belong to several jids at
  // once. deleteMessageByStanzaId is its only user.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageByStanzaId;

  // Builds each adapter and statement once against the given database so that later calls reuse
  // the same objects. Each adapter pairs a SQL string with a bind method that fills the numbered
  // placeholders from an entity. Nothing touches the database here: Room compiles each statement
  // the first time it is acquired.
  public ChatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Some adapters and statements are created without being kept; no method here uses them.
    new EntityInsertionAdapter<RosterBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Rosters` (`jid`,`name`,`type`,`profile`,`mobile_number`,`email`,`canSeeHisPresence`,`canSeeMyPresence`,`isSubcriptionPending`,`isApproved`,`lastseen`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RosterBean value) {
        if (value.getJid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getProfile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfile());
        }
        if (value.getMobileNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMobileNumber());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        final int _tmp;
        _tmp = value.isCanSeeHisPresence() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isCanSeeMyPresence() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubcriptionPending() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isApproved() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        if (value.getLastseen() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastseen());
        }
      }
    };
    new EntityInsertionAdapter<RosterBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Rosters` (`jid`,`name`,`type`,`profile`,`mobile_number`,`email`,`canSeeHisPresence`,`canSeeMyPresence`,`isSubcriptionPending`,`isApproved`,`lastseen`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RosterBean value) {
        if (value.getJid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getProfile() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfile());
        }
        if (value.getMobileNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMobileNumber());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        final int _tmp;
        _tmp = value.isCanSeeHisPresence() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isCanSeeMyPresence() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubcriptionPending() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isApproved() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        if (value.getLastseen() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastseen());
        }
      }
    };
    // Binding for the message insert. Placeholder i receives the i-th column named in the SQL. For
    // example, `jid` is eighth in the column list, so it goes to index 8 below. Adding a column
    // means extending the SQL and this method together, or every later index shifts onto the wrong
    // column.
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // 28 columns and 28 placeholders. The count of question marks must equal the highest bind
        // index used below, or SQLite rejects the bind.
        return "INSERT OR REPLACE INTO `ChatMessages` (`userName`,`latitude`,`longitude`,`stanzaId`,`incoming`,`thumbnail`,`localThumbnail`,`jid`,`remotePath`,`localPath`,`messageDate`,`messageBody`,`type`,`seen`,`delivered`,`uploaded`,`messageText`,`displayName`,`fromGroup`,`displayed`,`userId`,`stickerImageId`,`displayedStanzaId`,`repliedStanza`,`otherTypes`,`correctionStanzaId`,`fromFCMPush`,`adId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Nullable strings follow one rule throughout this class: a null field is bound as SQL
        // NULL, and anything else is bound as text. Binding a Java null with bindString isn't
        // done.
        if (value.getUserName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserName());
        }
        // Latitude and longitude are primitive doubles, so they are bound directly with no null
        // test. A message with no location stores whatever its getters return, such as 0.0.
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        if (value.getStanzaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStanzaId());
        }
        // SQLite has no boolean type, so each flag is stored as an integer: true becomes 1 and
        // false becomes 0. The queries below compare these columns with 1 and 0, which only works
        // because writes use exactly these two values.
        final int _tmp;
        _tmp = value.isIncoming() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getThumbnail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnail());
        }
        if (value.getLocalThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalThumbnail());
        }
        if (value.getJid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJid());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemotePath());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocalPath());
        }
        // The message date is bound as a long. getMessagesByUser treats 0 here as "no date" and
        // leaves such rows out of its result.
        stmt.bindLong(11, value.getMessageDate());
        if (value.getMessageBody() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMessageBody());
        }
        // The int type code is widened to long for binding. getMessagesByTypes and
        // getMessagesFromDate later filter on this same value.
        stmt.bindLong(13, value.getType());
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDelivered() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        if (value.getMessageText() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMessageText());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDisplayName());
        }
        final int _tmp_4;
        _tmp_4 = value.isFromGroup() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isDisplayed() ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        if (value.getUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUserId());
        }
        // The sticker id is bound as a plain number, even when it is zero.
        stmt.bindLong(22, value.getStickerImageId());
        if (value.getDisplayedStanzaId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDisplayedStanzaId());
        }
        if (value.getRepliedStanza() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRepliedStanza());
        }
        // otherTypes is an int stored as a number; no value in it is interpreted here.
        stmt.bindLong(25, value.getOtherTypes());
        if (value.getCorrectionStanzaId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCorrectionStanzaId());
        }
        final int _tmp_6;
        // The push-origin flag follows the same 1/0 rule as the other booleans.
        _tmp_6 = value.isFromFCMPush() ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        // adId is a long and fills the last placeholder, 28, which closes the list in the SQL.
        stmt.bindLong(28, value.getAdId());
      }
    };
    // Binding for the chat-user insert. Most fields are read as public fields of ChatUser, while
    // messageDate and stickerImageId go through getters. Either way, the order follows the 14
    // columns in the SQL.
    this.__insertionAdapterOfChatUser = new EntityInsertionAdapter<ChatUser>(__db) {
      @Override
      public String createQuery() {
        // ChatUser rows carry the last message's text, type and date, so inserting a user also
        // records what a chat list shows for that conversation. getChatUsers sorts by this
        // messageDate.
        return "INSERT OR REPLACE INTO `ChatUser` (`userId`,`mJid`,`mUrl`,`messageDate`,`mLastMessage`,`mLastMessageType`,`mUserName`,`mRemotePath`,`mLocalePath`,`stickerImageId`,`vProfilePic`,`vVehicleColorCode`,`vVehicleBrandLogo`,`mOnlineStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatUser value) {
        // userId and mJid, bound at 1 and 2, are the same pair that updates, deletes and lookups
        // use to find a user row.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.mJid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mJid);
        }
        if (value.mUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mUrl);
        }
        // The conversation date is a primitive long and is always bound. getChatUsers orders by
        // it, newest first.
        stmt.bindLong(4, value.getMessageDate());
        if (value.mLastMessage == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mLastMessage);
        }
        // The last-message type is an int field bound as a number.
        stmt.bindLong(6, value.mLastMessageType);
        if (value.mUserName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mUserName);
        }
        if (value.mRemotePath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mRemotePath);
        }
        if (value.mLocalePath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mLocalePath);
        }
        // The sticker id is read through its getter, unlike the fields around it.
        stmt.bindLong(10, value.getStickerImageId());
        if (value.vProfilePic == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.vProfilePic);
        }
        if (value.vVehicleColorCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.vVehicleColorCode);
        }
        if (value.vVehicleBrandLogo == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.vVehicleBrandLogo);
        }
        // The online status is an int field and takes the final placeholder, 14.
        stmt.bindLong(14, value.mOnlineStatus);
      }
    };
    new EntityInsertionAdapter<ChatMucRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ChatMucRooms` (`roomId`,`description`,`image`,`creationDate`,`isLock`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMucRoom value) {
        if (value.getRoomId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRoomId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        stmt.bindLong(4, value.getCreationDate());
        final int _tmp;
        _tmp = value.isLock() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    new EntityInsertionAdapter<ChatMucMember>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChatMucMember` (`id`,`roomId`,`userId`,`typeMuc`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMucMember value) {
        stmt.bindLong(1, value.getId());
        if (value.getRoomId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getTypeMuc());
      }
    };
    new EntityInsertionAdapter<ChatMucRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChatMucRooms` (`roomId`,`description`,`image`,`creationDate`,`isLock`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMucRoom value) {
        if (value.getRoomId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRoomId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImage());
        }
        stmt.bindLong(4, value.getCreationDate());
        final int _tmp;
        _tmp = value.isLock() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // Binding for the mute insert. Both columns are nullable strings handled by the null rule.
    this.__insertionAdapterOfMuteUser = new EntityInsertionAdapter<MuteUser>(__db) {
      @Override
      public String createQuery() {
        // Only two columns: the muted contact's jId and the logged-in user's id. Which contact is
        // muted depends on which user is signed in.
        return "INSERT OR REPLACE INTO `MuteUser` (`jId`,`loginInUserId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MuteUser value) {
        // jId goes to placeholder 1 and loginInUserId to 2, matching the column order in the SQL
        // above.
        if (value.getJId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJId());
        }
        if (value.getLoginInUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLoginInUserId());
        }
      }
    };
    // The delete adapter reads only the key pair from the message. A ChatMessage built with just
    // stanzaId and jid set is enough to delete a row.
    this.__deletionAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. A message whose jid differs from the stored row is not found,
        // so handle removes nothing and raises no error.
        return "DELETE FROM `ChatMessages` WHERE `stanzaId` = ? AND `jid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // A null stanzaId is bound as NULL, and `stanzaId = NULL` is never true in SQL, so such a
        // message deletes nothing.
        if (value.getStanzaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStanzaId());
        }
        if (value.getJid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJid());
        }
      }
    };
    // Deletes a mute entry by its full pair. Unmuting needs the same jId and loginInUserId that
    // were used when it was inserted.
    this.__deletionAdapterOfMuteUser = new EntityDeletionOrUpdateAdapter<MuteUser>(__db) {
      @Override
      public String createQuery() {
        // Null in either field matches no row, for the same reason as the message delete above.
        return "DELETE FROM `MuteUser` WHERE `jId` = ? AND `loginInUserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MuteUser value) {
        if (value.getJId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJId());
        }
        if (value.getLoginInUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLoginInUserId());
        }
      }
    };
    // The user update has 16 placeholders: 14 for the SET list and 2 for the WHERE. The key pair
    // is bound twice, so the row is found by the object's current userId and mJid, and those
    // columns are set to the same values. An update therefore can't move a user to a new key.
    this.__updateAdapterOfChatUser = new EntityDeletionOrUpdateAdapter<ChatUser>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation stops this statement and throws. In
        // updateChatUser the exception skips setTransactionSuccessful, so endTransaction rolls the
        // change back.
        return "UPDATE OR ABORT `ChatUser` SET `userId` = ?,`mJid` = ?,`mUrl` = ?,`messageDate` = ?,`mLastMessage` = ?,`mLastMessageType` = ?,`mUserName` = ?,`mRemotePath` = ?,`mLocalePath` = ?,`stickerImageId` = ?,`vProfilePic` = ?,`vVehicleColorCode` = ?,`vVehicleBrandLogo` = ?,`mOnlineStatus` = ? WHERE `userId` = ? AND `mJid` = ?";
      }

      // Positions 1 to 14 repeat the insert binding exactly. Only 15 and 16 are new.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatUser value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.mJid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mJid);
        }
        if (value.mUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mUrl);
        }
        stmt.bindLong(4, value.getMessageDate());
        if (value.mLastMessage == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mLastMessage);
        }
        stmt.bindLong(6, value.mLastMessageType);
        if (value.mUserName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mUserName);
        }
        if (value.mRemotePath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mRemotePath);
        }
        if (value.mLocalePath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mLocalePath);
        }
        stmt.bindLong(10, value.getStickerImageId());
        if (value.vProfilePic == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.vProfilePic);
        }
        if (value.vVehicleColorCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.vVehicleColorCode);
        }
        if (value.vVehicleBrandLogo == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.vVehicleBrandLogo);
        }
        stmt.bindLong(14, value.mOnlineStatus);
        // The WHERE placeholders 15 and 16 take userId and then mJid, matching `userId = ? AND
        // mJid = ?`. If no row has that pair, the update changes nothing and raises no error.
        if (value.userId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.userId);
        }
        if (value.mJid == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.mJid);
        }
      }
    };
    // The message update uses 30 placeholders: the 28 SET columns, then stanzaId and jid again for
    // the WHERE. As with users, the key columns are set to the values used to find the row, so the
    // key never changes.
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, not just the ones a caller changed. A ChatMessage built
        // with only a few fields set would blank the rest, so callers normally load the row first,
        // for example with getMessage, change it and pass it back.
        return "UPDATE OR ABORT `ChatMessages` SET `userName` = ?,`latitude` = ?,`longitude` = ?,`stanzaId` = ?,`incoming` = ?,`thumbnail` = ?,`localThumbnail` = ?,`jid` = ?,`remotePath` = ?,`localPath` = ?,`messageDate` = ?,`messageBody` = ?,`type` = ?,`seen` = ?,`delivered` = ?,`uploaded` = ?,`messageText` = ?,`displayName` = ?,`fromGroup` = ?,`displayed` = ?,`userId` = ?,`stickerImageId` = ?,`displayedStanzaId` = ?,`repliedStanza` = ?,`otherTypes` = ?,`correctionStanzaId` = ?,`fromFCMPush` = ?,`adId` = ? WHERE `stanzaId` = ? AND `jid` = ?";
      }

      // Positions 1 to 28 mirror the insert adapter field by field. Keep both in the same order.
      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        if (value.getUserName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserName());
        }
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        if (value.getStanzaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStanzaId());
        }
        final int _tmp;
        _tmp = value.isIncoming() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getThumbnail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnail());
        }
        if (value.getLocalThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalThumbnail());
        }
        if (value.getJid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJid());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemotePath());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocalPath());
        }
        stmt.bindLong(11, value.getMessageDate());
        if (value.getMessageBody() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMessageBody());
        }
        stmt.bindLong(13, value.getType());
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDelivered() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        if (value.getMessageText() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMessageText());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDisplayName());
        }
        final int _tmp_4;
        _tmp_4 = value.isFromGroup() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isDisplayed() ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        if (value.getUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUserId());
        }
        stmt.bindLong(22, value.getStickerImageId());
        if (value.getDisplayedStanzaId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDisplayedStanzaId());
        }
        if (value.getRepliedStanza() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRepliedStanza());
        }
        stmt.bindLong(25, value.getOtherTypes());
        if (value.getCorrectionStanzaId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCorrectionStanzaId());
        }
        final int _tmp_6;
        _tmp_6 = value.isFromFCMPush() ? 1 : 0;
        stmt.bindLong(27, _tmp_6);
        stmt.bindLong(28, value.getAdId());
        // Placeholder 29 takes stanzaId and 30 takes jid, the order `stanzaId = ? AND jid = ?`
        // needs. A null in either matches nothing, so the update changes no row.
        if (value.getStanzaId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getStanzaId());
        }
        if (value.getJid() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getJid());
        }
      }
    };
    // Deletes one conversation row for a user. The SQL names mJid before userId, and deleteUser
    // binds jId first to match.
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only ChatUser rows are removed. The conversation's messages stay in ChatMessages unless
        // deleteMessages is also called.
        final String _query = "DELETE FROM ChatUser WHERE mJid = ? AND userId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from ChatMucMember WHERE roomId=?";
        return _query;
      }
    };
    // Sets displayed to 1 for a jid instead of deleting rows. Queries that filter on displayed = 0
    // then skip these messages, while getMessagesByUser and getLastMessage still return them.
    this.__preparedStmtOfClearChatHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE has no userId term, so the flag is set on that jid's rows for every userId
        // stored.
        final String _query = "UPDATE ChatMessages SET displayed = 1 WHERE jid = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatMessages";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatUser";
        return _query;
      }
    };
    // Both jid and userId must match, so messages of the same jid stored under another userId
    // survive.
    this.__preparedStmtOfDeleteMessagesByJid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bind order is jid, then userId, and deleteMessages binds its arguments in that same
        // order.
        final String _query = "DELETE FROM ChatMessages WHERE jid = ? AND userId = ?";
        return _query;
      }
    };
    // Deletes every message with the given stanzaId whatever its jid, unlike the adapter delete,
    // which also needs the jid.
    this.__preparedStmtOfDeleteMessageByStanzaId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder; a null argument matches nothing.
        final String _query = "DELETE FROM ChatMessages WHERE stanzaId= ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from MuteUser WHERE loginInUserId = ?";
        return _query;
      }
    };
  }

  // Returns an empty list because every column here is a string or a primitive, and Room needs no
  // type converters to read or write them.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<ChatMessage> getMessagesForPair(String jId, String userId) {
    // The stanzaId test leaves out both NULL and '' ids. A message saved without an id can't
    // appear here, even when unread.
    final String _sql = "SELECT * FROM ChatMessages WHERE userId = ? AND jid = ? AND incoming = 1 AND displayed = 0 AND (stanzaId IS NOT NULL AND stanzaId != '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // jId arrives first, but placeholder 1 is userId because the SQL names userId first. jId
    // therefore goes to placeholder 2. Swapping them would compare each value against the other
    // column and usually return nothing.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (jId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jId);
    }
    // This is Room's guard against blocking database calls on a thread that holds a suspending
    // transaction. It throws rather than run the query there.
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as SQLite returns it rather than an in-memory copy, and
    // null means the query can't be cancelled. The cursor must be closed, which the finally block
    // below does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A column missing from the
      // table throws here straight away instead of partway through the rows, and with SELECT * the
      // code doesn't depend on the table's column order.
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      // The list is sized from the row count up front. An empty result gives an empty list, never
      // null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row once and stops when
      // it runs past the last.
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        // A new object per row, so no entry in the returned list shares state with another.
        _item = new ChatMessage();
        final String _tmpUserName;
        // Each nullable text column is tested for SQL NULL first, so a NULL column becomes a null
        // field rather than whatever getString would return.
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _item.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        // Flags are read back as integers, and any nonzero value counts as true. A stored 1 gives
        // true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        _tmpIncoming = _tmp != 0;
        _item.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _item.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _item.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _item.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        // The type code is read as an int, matching how the insert adapter bound it.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _item.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _item.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _item.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _item.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _item.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _item.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _item.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _item.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _item.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _item.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        // adId is read as a long, since it was bound from a long.
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        // Rows are added in cursor order, so the list keeps whatever order the SQL gave.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws. Closing
      // happens first because the cursor was produced from that statement. After release, the pool
      // may hand the same RoomSQLiteQuery to another call, so it must not be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MuteUser getMuteUser(String jId, String userId) {
    // jId is compared first and loginInUserId second, and the binds below follow that order.
    final String _sql = "SELECT * FROM MuteUser WHERE jId = ? AND loginInUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (jId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The same guard as the other queries: it throws if called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Two column lookups only, since MuteUser has just these columns.
      final int _cursorIndexOfJId = CursorUtil.getColumnIndexOrThrow(_cursor, "jId");
      final int _cursorIndexOfLoginInUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginInUserId");
      final MuteUser _result;
      // moveToFirst is false on an empty cursor, which is how "not muted" turns into a null
      // result. If several rows matched, only the first would be read.
      if (_cursor.moveToFirst()) {
        final String _tmpJId;
        if (_cursor.isNull(_cursorIndexOfJId)) {
          _tmpJId = null;
        } else {
          _tmpJId = _cursor.getString(_cursorIndexOfJId);
        }
        final String _tmpLoginInUserId;
        if (_cursor.isNull(_cursorIndexOfLoginInUserId)) {
          _tmpLoginInUserId = null;
        } else {
          _tmpLoginInUserId = _cursor.getString(_cursorIndexOfLoginInUserId);
        }
        // MuteUser is built through its two-argument constructor, jId first, rather than through
        // setters.
        _result = new MuteUser(_tmpJId,_tmpLoginInUserId);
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
  public List<ChatMessage> getMessagesByUser(String jId, String userId) {
    // messageDate != 0 drops rows saved without a date. Ascending order puts a message at 1000
    // before one at 2000.
    final String _sql = "SELECT * FROM ChatMessages WHERE jid = ? AND userId = ? AND messageDate != 0 ORDER BY messageDate ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Here jId binds to 1 and userId to 2, since this SQL names jid first. That is the reverse of
    // getMessagesForPair.
    int _argIndex = 1;
    if (jId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // As above, the cursor is used directly and closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      // An empty history gives an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _item.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        // A stored incoming value of 1 reads back as true.
        _tmpIncoming = _tmp != 0;
        _item.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _item.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _item.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // The date is copied as read, so the ascending order is kept in the list.
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _item.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _item.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _item.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _item.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _item.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        // The displayed flag is set on each item even though the query doesn't filter on it, so
        // callers can tell hidden messages apart.
        _item.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _item.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _item.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _item.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _item.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _item.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        // Each mapped row is appended in ascending date order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertMuteUser(MuteUser muteUser) {
    // This is checked before beginTransaction so that a misuse fails before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert adapter compiles or reuses its statement, binds the pair and executes it with
      // the REPLACE conflict rule.
      __insertionAdapterOfMuteUser.insert(muteUser);
      // Marking success must come after the insert. Only then does endTransaction commit instead
      // of rolling back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed, whether it commits or
      // rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessage(ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any SQLite error, such as a NOT NULL violation, propagates to the caller after the finally
      // block has rolled back.
      __insertionAdapterOfChatMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertChatUser(ChatUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The REPLACE rule means the whole row is taken from this object; columns can't be merged
      // with the stored ones.
      __insertionAdapterOfChatUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChatUser(ChatUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but this method discards it, so callers can't
      // tell a missed update from a successful one.
      __updateAdapterOfChatUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessage(ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row is matched on stanzaId and jid from the same object whose values are written. A
      // message that doesn't exist yet is not inserted.
      __updateAdapterOfChatMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMuteUser(MuteUser muteUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count from handle is dropped. Unmuting a pair that was never muted is silently a
      // no-op.
      __deletionAdapterOfMuteUser.handle(muteUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessage(ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A message with a null stanzaId or jid deletes nothing, because the SQL equality never
      // matches NULL.
      __deletionAdapterOfChatMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteUser(String jId, String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement when it is free, or a new one when another
    // caller already holds it. Every acquire must be paired with the release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    int _argIndex = 1;
    // jId binds to placeholder 1 because the SQL tests mJid first. userId goes to 2.
    if (jId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // Binding happens before the transaction begins, and that is harmless because binding doesn't
    // touch the database.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed. A null argument gives 0, since `=
      // NULL` never matches.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // The count is returned from inside the try, but endTransaction in finally still runs and
      // commits before the caller sees it.
      return _result;
    } finally {
      // The transaction ends before the statement is released, so the statement is never handed to
      // another caller while this transaction still uses it.
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public void clearChatHistory(String jId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearChatHistory.acquire();
    int _argIndex = 1;
    // Only one placeholder, for jid. Rows of every userId under this jid are affected.
    if (jId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jId);
    }
    __db.beginTransaction();
    try {
      // The count of updated rows is discarded, so the method can't report whether anything
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is returned for reuse only after the transaction has ended.
      __preparedStmtOfClearChatHistory.release(_stmt);
    }
  }

  @Override
  public int deleteMessages(String jId, String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesByJid.acquire();
    int _argIndex = 1;
    // jId binds to 1 and userId to 2, the order the SQL names jid and userId.
    if (jId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // If either argument is null, nothing matches and 0 is returned.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction, in the same order as the other shared-statement
      // methods.
      __preparedStmtOfDeleteMessagesByJid.release(_stmt);
    }
  }

  @Override
  public int deleteMessageByStanzaId(String stanzaId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageByStanzaId.acquire();
    int _argIndex = 1;
    if (stanzaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, stanzaId);
    }
    __db.beginTransaction();
    try {
      // The count is taken inside the transaction and handed back once the finally block has
      // committed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessageByStanzaId.release(_stmt);
    }
  }

  @Override
  public ChatMessage getMessage(String stanzaId, String jid) {
    final String _sql = "SELECT * FROM ChatMessages WHERE stanzaId = ? AND jid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // stanzaId goes to placeholder 1 and jid to 2, in the order of the method's parameters and of
    // the SQL.
    int _argIndex = 1;
    if (stanzaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stanzaId);
    }
    _argIndex = 2;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs without a transaction. It reads whatever is committed at the time.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final ChatMessage _result;
      // Only the first row is read. With no row, the method returns null rather than an empty
      // message.
      if (_cursor.moveToFirst()) {
        // A ChatMessage is created only once a row exists, so callers never receive a half-filled
        // object.
        _result = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _result.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _result.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        // Nonzero means true, as in the list queries.
        _tmpIncoming = _tmp != 0;
        _result.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _result.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _result.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _result.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _result.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // The date is copied as stored, including 0 for undated messages.
        _result.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _result.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _result.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _result.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _result.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _result.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _result.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _result.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _result.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _result.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _result.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _result.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _result.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _result.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _result.setAdId(_tmpAdId);
      } else {
        // Null is how callers learn the message isn't stored.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to the pool for later calls.
      _statement.release();
    }
  }

  @Override
  public ChatMessage getMessageByStanzaId(String stanzaId) {
    final String _sql = "SELECT * FROM ChatMessages WHERE stanzaId = ?";
    // The pooled query is sized for one argument, the stanzaId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null stanzaId matches no row, so the method returns null.
    if (stanzaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stanzaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final ChatMessage _result;
      // Any further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _result.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _result.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        _tmpIncoming = _tmp != 0;
        _result.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _result.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _result.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _result.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _result.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // The stored date is copied onto the result as is.
        _result.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _result.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _result.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _result.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _result.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _result.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _result.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _result.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _result.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _result.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _result.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _result.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _result.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _result.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _result.setAdId(_tmpAdId);
      } else {
        // No row gives null, never an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatUser getChatUser(String jId, String userId) {
    // mJid is tested first, so jId binds to placeholder 1 and userId to 2.
    final String _sql = "SELECT * FROM ChatUser WHERE mJid = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (jId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMJid = CursorUtil.getColumnIndexOrThrow(_cursor, "mJid");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mUrl");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastMessage");
      final int _cursorIndexOfMLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastMessageType");
      final int _cursorIndexOfMUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "mUserName");
      final int _cursorIndexOfMRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "mRemotePath");
      final int _cursorIndexOfMLocalePath = CursorUtil.getColumnIndexOrThrow(_cursor, "mLocalePath");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfVProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "vProfilePic");
      final int _cursorIndexOfVVehicleColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "vVehicleColorCode");
      final int _cursorIndexOfVVehicleBrandLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "vVehicleBrandLogo");
      final int _cursorIndexOfMOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "mOnlineStatus");
      final ChatUser _result;
      // Only the first row counts. The method is built for a single row per (mJid, userId) pair.
      if (_cursor.moveToFirst()) {
        _result = new ChatUser();
        // ChatUser fields are public, so most are assigned directly. messageDate and
        // stickerImageId are set through setters, mirroring how the adapters read them.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfMJid)) {
          _result.mJid = null;
        } else {
          _result.mJid = _cursor.getString(_cursorIndexOfMJid);
        }
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _result.mUrl = null;
        } else {
          _result.mUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // The last-message date goes through the setter, which getChatUsers also uses for the
        // value it sorts on.
        _result.setMessageDate(_tmpMessageDate);
        if (_cursor.isNull(_cursorIndexOfMLastMessage)) {
          _result.mLastMessage = null;
        } else {
          _result.mLastMessage = _cursor.getString(_cursorIndexOfMLastMessage);
        }
        // The last-message type is a plain int column with no null check.
        _result.mLastMessageType = _cursor.getInt(_cursorIndexOfMLastMessageType);
        if (_cursor.isNull(_cursorIndexOfMUserName)) {
          _result.mUserName = null;
        } else {
          _result.mUserName = _cursor.getString(_cursorIndexOfMUserName);
        }
        if (_cursor.isNull(_cursorIndexOfMRemotePath)) {
          _result.mRemotePath = null;
        } else {
          _result.mRemotePath = _cursor.getString(_cursorIndexOfMRemotePath);
        }
        if (_cursor.isNull(_cursorIndexOfMLocalePath)) {
          _result.mLocalePath = null;
        } else {
          _result.mLocalePath = _cursor.getString(_cursorIndexOfMLocalePath);
        }
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _result.setStickerImageId(_tmpStickerImageId);
        if (_cursor.isNull(_cursorIndexOfVProfilePic)) {
          _result.vProfilePic = null;
        } else {
          _result.vProfilePic = _cursor.getString(_cursorIndexOfVProfilePic);
        }
        if (_cursor.isNull(_cursorIndexOfVVehicleColorCode)) {
          _result.vVehicleColorCode = null;
        } else {
          _result.vVehicleColorCode = _cursor.getString(_cursorIndexOfVVehicleColorCode);
        }
        if (_cursor.isNull(_cursorIndexOfVVehicleBrandLogo)) {
          _result.vVehicleBrandLogo = null;
        } else {
          _result.vVehicleBrandLogo = _cursor.getString(_cursorIndexOfVVehicleBrandLogo);
        }
        // The online status is read as an int, without a null test.
        _result.mOnlineStatus = _cursor.getInt(_cursorIndexOfMOnlineStatus);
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
  public List<ChatMessage> getMessagesByTypes(int[] type, String userId) {
    // The SQL is assembled at call time because the number of type placeholders isn't fixed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ChatMessages WHERE userId = ");
    _stringBuilder.append("?");
    // incoming = 0 selects messages this user sent, and seen = 0 keeps only those not yet marked
    // seen.
    _stringBuilder.append(" AND incoming = 0 AND seen = 0 AND (stanzaId IS NOT NULL AND stanzaId != '') AND type IN (");
    // A null array throws NullPointerException here, before any database work.
    final int _inputSize = type.length;
    // Appends one comma-separated "?" per element, such as "?,?,?" for three types. SQLite accepts
    // an empty IN list, so an empty array returns no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY messageDate ASC");
    final String _sql = _stringBuilder.toString();
    // One placeholder for userId plus one per type. Three types give 1 + 3 = 4 arguments.
    final int _argCount = 1 + _inputSize;
    // The pooled query must be acquired with the exact argument count, or the binds below would
    // run past its slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Types start at placeholder 2, right after userId. The array {1, 4} binds 1 to index 2 and 4
    // to index 3.
    _argIndex = 2;
    for (int _item : type) {
      // Each int type code is bound as a long, matching how the adapters stored it.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      // The result is empty when no outgoing unseen message has one of the types.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // Rows come in ascending messageDate order from the SQL.
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _item.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        _tmpIncoming = _tmp != 0;
        _item.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _item.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _item.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _item.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _item.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _item.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _item.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _item.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _item.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _item.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _item.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _item.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _item.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _item.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        // The list keeps the SQL's oldest-first order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The released query can be reused with a different SQL string the next time it is acquired
      // from the pool.
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> getMessagesForJid(String jid) {
    // The only bound value is jid. The rest of the filter is literal SQL.
    final String _sql = "SELECT * FROM ChatMessages WHERE  jid = ? AND incoming = 1 AND displayed = 0 AND (stanzaId IS NOT NULL AND stanzaId != '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null jid matches nothing and gives an empty list.
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      // An empty list is returned when all such messages are already displayed.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _item.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        // 1 reads back as true, which is the only value the filter above lets through.
        _tmpIncoming = _tmp != 0;
        _item.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _item.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _item.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        _item.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _item.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _item.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _item.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _item.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _item.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        // The filter guarantees displayed was 0 for every row, so each item here reads false.
        _item.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _item.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _item.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _item.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _item.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _item.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        // Each row becomes its own object in the result.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Resources are freed here whether or not mapping succeeded.
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> getMessagesFromDate(String jid, String userId, long fromDate, int[] type) {
    // The SQL is assembled at call time because the IN list grows with the type array.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ChatMessages WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND jid = ");
    _stringBuilder.append("?");
    // The date test is strict: with fromDate 1000, a message at 1000 is left out and one at 999 is
    // kept.
    _stringBuilder.append(" AND incoming = 0 AND seen = 1 AND delivered = 1 AND displayed = 0 AND messageDate < ");
    _stringBuilder.append("?");
    // The non-empty stanzaId test also applies here, so messages without an id never appear.
    _stringBuilder.append(" AND (stanzaId IS NOT NULL AND stanzaId != '') AND (type IN (");
    // A null array throws NullPointerException before the query is built. An empty array gives an
    // IN list with no values, which matches no row.
    final int _inputSize = type.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The ORDER BY term is the messageDate column written into the SQL, so the newest rows come
    // first.
    _stringBuilder.append(")) ORDER BY ");
    _stringBuilder.append("messageDate");
    _stringBuilder.append(" DESC");
    final String _sql = _stringBuilder.toString();
    // Three fixed placeholders, then the types. For example, two types give 3 + 2 = 5 arguments.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // userId binds to placeholder 1 and jid to 2, the order the SQL names them, even though the
    // method takes jid first.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    _argIndex = 3;
    // fromDate is the third placeholder, the upper bound of the date test.
    _statement.bindLong(_argIndex, fromDate);
    // Types run from placeholder 4 to 3 + n. With n = 2 they take 4 and 5.
    _argIndex = 4;
    for (int _item : type) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      // An empty result gives an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Named _item_1 because _item was the loop variable over the type array above; both are
        // separate locals.
        final ChatMessage _item_1;
        _item_1 = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item_1.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item_1.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item_1.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _item_1.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        _tmpIncoming = _tmp != 0;
        _item_1.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _item_1.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _item_1.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _item_1.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item_1.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item_1.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        _item_1.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _item_1.setMessageBody(_tmpMessageBody);
        final int _tmpType_1;
        // The stored type is one of the requested codes, since the IN filter let this row through.
        _tmpType_1 = _cursor.getInt(_cursorIndexOfType);
        _item_1.setType(_tmpType_1);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _item_1.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _item_1.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _item_1.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _item_1.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item_1.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _item_1.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _item_1.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item_1.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item_1.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _item_1.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _item_1.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _item_1.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _item_1.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _item_1.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _item_1.setAdId(_tmpAdId);
        // Items are appended in newest-first order.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is returned to the pool after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public ChatMessage getLastMessage(String jid, String userId) {
    // DESC with LIMIT 1 keeps only the row with the largest messageDate. When two rows share that
    // date, the one returned isn't defined.
    final String _sql = "SELECT * FROM ChatMessages WHERE  jid = ? AND userId = ? ORDER BY messageDate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // jid binds to placeholder 1 and userId to 2, the order in the SQL.
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "stanzaId");
      final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "localThumbnail");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePath");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMessageBody = CursorUtil.getColumnIndexOrThrow(_cursor, "messageBody");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "messageText");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFromGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "fromGroup");
      final int _cursorIndexOfDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "displayed");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfDisplayedStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "displayedStanzaId");
      final int _cursorIndexOfRepliedStanza = CursorUtil.getColumnIndexOrThrow(_cursor, "repliedStanza");
      final int _cursorIndexOfOtherTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "otherTypes");
      final int _cursorIndexOfCorrectionStanzaId = CursorUtil.getColumnIndexOrThrow(_cursor, "correctionStanzaId");
      final int _cursorIndexOfFromFCMPush = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFCMPush");
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final ChatMessage _result;
      // At most one row can come back, so an empty cursor gives null.
      if (_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _result.setUserName(_tmpUserName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpStanzaId;
        if (_cursor.isNull(_cursorIndexOfStanzaId)) {
          _tmpStanzaId = null;
        } else {
          _tmpStanzaId = _cursor.getString(_cursorIndexOfStanzaId);
        }
        _result.setStanzaId(_tmpStanzaId);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncoming);
        _tmpIncoming = _tmp != 0;
        _result.setIncoming(_tmpIncoming);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpLocalThumbnail;
        if (_cursor.isNull(_cursorIndexOfLocalThumbnail)) {
          _tmpLocalThumbnail = null;
        } else {
          _tmpLocalThumbnail = _cursor.getString(_cursorIndexOfLocalThumbnail);
        }
        _result.setLocalThumbnail(_tmpLocalThumbnail);
        final String _tmpJid;
        if (_cursor.isNull(_cursorIndexOfJid)) {
          _tmpJid = null;
        } else {
          _tmpJid = _cursor.getString(_cursorIndexOfJid);
        }
        _result.setJid(_tmpJid);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _result.setRemotePath(_tmpRemotePath);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _result.setLocalPath(_tmpLocalPath);
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // This date is the largest one stored for the pair.
        _result.setMessageDate(_tmpMessageDate);
        final String _tmpMessageBody;
        if (_cursor.isNull(_cursorIndexOfMessageBody)) {
          _tmpMessageBody = null;
        } else {
          _tmpMessageBody = _cursor.getString(_cursorIndexOfMessageBody);
        }
        _result.setMessageBody(_tmpMessageBody);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpSeen;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp_1 != 0;
        _result.setSeen(_tmpSeen);
        final boolean _tmpDelivered;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelivered);
        _tmpDelivered = _tmp_2 != 0;
        _result.setDelivered(_tmpDelivered);
        final boolean _tmpUploaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_3 != 0;
        _result.setUploaded(_tmpUploaded);
        final String _tmpMessageText;
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null;
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        }
        _result.setMessageText(_tmpMessageText);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _result.setDisplayName(_tmpDisplayName);
        final boolean _tmpFromGroup;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFromGroup);
        _tmpFromGroup = _tmp_4 != 0;
        _result.setFromGroup(_tmpFromGroup);
        final boolean _tmpDisplayed;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDisplayed);
        _tmpDisplayed = _tmp_5 != 0;
        _result.setDisplayed(_tmpDisplayed);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _result.setStickerImageId(_tmpStickerImageId);
        final String _tmpDisplayedStanzaId;
        if (_cursor.isNull(_cursorIndexOfDisplayedStanzaId)) {
          _tmpDisplayedStanzaId = null;
        } else {
          _tmpDisplayedStanzaId = _cursor.getString(_cursorIndexOfDisplayedStanzaId);
        }
        _result.setDisplayedStanzaId(_tmpDisplayedStanzaId);
        final String _tmpRepliedStanza;
        if (_cursor.isNull(_cursorIndexOfRepliedStanza)) {
          _tmpRepliedStanza = null;
        } else {
          _tmpRepliedStanza = _cursor.getString(_cursorIndexOfRepliedStanza);
        }
        _result.setRepliedStanza(_tmpRepliedStanza);
        final int _tmpOtherTypes;
        _tmpOtherTypes = _cursor.getInt(_cursorIndexOfOtherTypes);
        _result.setOtherTypes(_tmpOtherTypes);
        final String _tmpCorrectionStanzaId;
        if (_cursor.isNull(_cursorIndexOfCorrectionStanzaId)) {
          _tmpCorrectionStanzaId = null;
        } else {
          _tmpCorrectionStanzaId = _cursor.getString(_cursorIndexOfCorrectionStanzaId);
        }
        _result.setCorrectionStanzaId(_tmpCorrectionStanzaId);
        final boolean _tmpFromFCMPush;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFromFCMPush);
        _tmpFromFCMPush = _tmp_6 != 0;
        _result.setFromFCMPush(_tmpFromFCMPush);
        final long _tmpAdId;
        _tmpAdId = _cursor.getLong(_cursorIndexOfAdId);
        _result.setAdId(_tmpAdId);
      } else {
        // An empty conversation gives null rather than a blank message.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatUser> getChatUsers(String userId) {
    // Ordering uses ChatUser.messageDate, the value saved through insertChatUser or
    // updateChatUser, not the dates in ChatMessages. A stale value there puts the conversation out
    // of place.
    final String _sql = "SELECT * FROM ChatUser WHERE userId = ? ORDER BY messageDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId matches no row, so the list comes back empty.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfMJid = CursorUtil.getColumnIndexOrThrow(_cursor, "mJid");
      final int _cursorIndexOfMUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mUrl");
      final int _cursorIndexOfMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDate");
      final int _cursorIndexOfMLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastMessage");
      final int _cursorIndexOfMLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "mLastMessageType");
      final int _cursorIndexOfMUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "mUserName");
      final int _cursorIndexOfMRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "mRemotePath");
      final int _cursorIndexOfMLocalePath = CursorUtil.getColumnIndexOrThrow(_cursor, "mLocalePath");
      final int _cursorIndexOfStickerImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerImageId");
      final int _cursorIndexOfVProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "vProfilePic");
      final int _cursorIndexOfVVehicleColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "vVehicleColorCode");
      final int _cursorIndexOfVVehicleBrandLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "vVehicleBrandLogo");
      final int _cursorIndexOfMOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "mOnlineStatus");
      // The list is sized from the row count, and a user with no conversations gets an empty list.
      final List<ChatUser> _result = new ArrayList<ChatUser>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatUser _item;
        // Each row becomes its own ChatUser, filled through public fields and the two setters.
        _item = new ChatUser();
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfMJid)) {
          _item.mJid = null;
        } else {
          _item.mJid = _cursor.getString(_cursorIndexOfMJid);
        }
        if (_cursor.isNull(_cursorIndexOfMUrl)) {
          _item.mUrl = null;
        } else {
          _item.mUrl = _cursor.getString(_cursorIndexOfMUrl);
        }
        final long _tmpMessageDate;
        _tmpMessageDate = _cursor.getLong(_cursorIndexOfMessageDate);
        // The date used for sorting is also copied onto each item.
        _item.setMessageDate(_tmpMessageDate);
        if (_cursor.isNull(_cursorIndexOfMLastMessage)) {
          _item.mLastMessage = null;
        } else {
          _item.mLastMessage = _cursor.getString(_cursorIndexOfMLastMessage);
        }
        _item.mLastMessageType = _cursor.getInt(_cursorIndexOfMLastMessageType);
        if (_cursor.isNull(_cursorIndexOfMUserName)) {
          _item.mUserName = null;
        } else {
          _item.mUserName = _cursor.getString(_cursorIndexOfMUserName);
        }
        if (_cursor.isNull(_cursorIndexOfMRemotePath)) {
          _item.mRemotePath = null;
        } else {
          _item.mRemotePath = _cursor.getString(_cursorIndexOfMRemotePath);
        }
        if (_cursor.isNull(_cursorIndexOfMLocalePath)) {
          _item.mLocalePath = null;
        } else {
          _item.mLocalePath = _cursor.getString(_cursorIndexOfMLocalePath);
        }
        final int _tmpStickerImageId;
        _tmpStickerImageId = _cursor.getInt(_cursorIndexOfStickerImageId);
        _item.setStickerImageId(_tmpStickerImageId);
        if (_cursor.isNull(_cursorIndexOfVProfilePic)) {
          _item.vProfilePic = null;
        } else {
          _item.vProfilePic = _cursor.getString(_cursorIndexOfVProfilePic);
        }
        if (_cursor.isNull(_cursorIndexOfVVehicleColorCode)) {
          _item.vVehicleColorCode = null;
        } else {
          _item.vVehicleColorCode = _cursor.getString(_cursorIndexOfVVehicleColorCode);
        }
        if (_cursor.isNull(_cursorIndexOfVVehicleBrandLogo)) {
          _item.vVehicleBrandLogo = null;
        } else {
          _item.vVehicleBrandLogo = _cursor.getString(_cursorIndexOfVVehicleBrandLogo);
        }
        _item.mOnlineStatus = _cursor.getInt(_cursorIndexOfMOnlineStatus);
        // The list keeps the newest-first order of the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released only after the cursor has been closed.
      _statement.release();
    }
  }
}
