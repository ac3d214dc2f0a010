// Stand-in for the app server's chat-side records, which cannot be had here: who muted whose chat
// notifications, the chat pushes the app asked the server to send, and each user's notification
// list (likes, follows, announcements, group join requests...). Kept in the Store (Store.chat()).
package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatData {

    /** A chat push that a user asked the server to send to another (notifications/send-chat-push). */
    public static final class ChatPush {
        public final long from, to;
        public final String vName, vMessageType, vMessage, stanzaId;
        public final Integer contentType;

        ChatPush(long from, long to, String name, String messageType, String message, String stanzaId, Integer contentType) {
            this.from = from;
            this.to = to;
            this.vName = name;
            this.vMessageType = messageType;
            this.vMessage = message;
            this.stanzaId = stanzaId;
            this.contentType = contentType;
        }
    }

    /** One row of a user's notification list, with the API's field names. */
    public static final class Notification {
        public long iNotificationId;
        public Integer iEntryId, iUserId, iRequestedUserId, memberStatus, tiMemberType, tiGroupCategory;
        public String vNotificationType, vTitle, vMessage, txDescription, iCreatedAt;
        public int tiIsRead;
    }

    private final Map<Long, Set<Long>> mutes = new HashMap<>();
    private final List<ChatPush> pushes = new ArrayList<>();
    private final Map<Long, List<Notification>> notifications = new HashMap<>();
    private long nextNotificationId = 1;

    /** The users whose chats [userId] has muted. */
    public synchronized Set<Long> muted(long userId) {
        return mutes.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    public synchronized void addPush(ChatPush push) {
        pushes.add(push);
    }

    public synchronized List<ChatPush> pushes() {
        return new ArrayList<>(pushes);
    }

    /** Adds a notification to the top of [userId]'s list and returns it with its new id. */
    public synchronized Notification notify(long userId, String type, Integer entryId, String title, String message) {
        Notification n = new Notification();
        n.iNotificationId = nextNotificationId++;
        n.iUserId = (int) userId;
        n.vNotificationType = type;
        n.iEntryId = entryId;
        n.vTitle = title;
        n.vMessage = message;
        n.iCreatedAt = SocialData.date(java.time.Instant.now());
        notifications(userId).add(0, n);
        return n;
    }

    public synchronized List<Notification> notifications(long userId) {
        return notifications.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
