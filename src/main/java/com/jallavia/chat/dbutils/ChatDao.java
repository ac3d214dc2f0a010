/*
 * Declares the reads and writes on chat messages, chat users and mute entries that callers reach
 * through AppDatabase_Impl.chatDao(), where ChatDaoImpl supplies the implementation. Message
 * lookups take a jid, often paired with a user id, matching the composite keys of the tables they
 * read.
 */
package com.jallavia.chat.dbutils;

import com.jallavia.chat.model.ChatMessage;
import com.jallavia.chat.model.ChatUser;
import com.jallavia.chat.model.MuteUser;

import java.util.List;

/**
 * Callers share one instance per database, because chatDao() builds it once and then returns the
 * same object.
 */
public interface ChatDao {

    void insertMessage(ChatMessage chatMessage);

    void updateMessage(ChatMessage chatMessage);

    List<ChatMessage> getMessagesForJid(String jid);

    List<ChatMessage> getMessagesByUser(String jid, String userId);

    List<ChatMessage> getMessagesFromDate(String jid, String userId, long date, int[] types);

    void clearChatHistory(String jid);

    ChatMessage getMessageByStanzaId(String stanzaId);

    List<ChatMessage> getMessagesForPair(String jid, String userId);

    ChatMessage getLastMessage(String jid, String userId);

    List<ChatMessage> getMessagesByTypes(int[] types, String userId);

    void deleteMessage(ChatMessage chatMessage);

    int deleteMessageByStanzaId(String stanzaId);

    int deleteMessages(String jid, String userId);

    int deleteUser(String jid, String userId);

    ChatMessage getMessage(String stanzaId, String jid);

    void insertChatUser(ChatUser chatUser);

    void updateChatUser(ChatUser chatUser);

    List<ChatUser> getChatUsers(String userId);

    ChatUser getChatUser(String jid, String userId);

    void insertMuteUser(MuteUser muteUser);

    void deleteMuteUser(MuteUser muteUser);

    MuteUser getMuteUser(String jid, String loginInUserId);
}
