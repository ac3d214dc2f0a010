// Stand-in for the app server's social tables, which cannot be had here: posts (home feed and
// group feeds), their likes, comments and replies, hidden and reported posts, groups with their
// members, and reports on users. Kept in memory beside the Store, under the Store's lock.
package stub.backend;

import org.apache.commons.lang3.StringEscapeUtils;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SocialData {

    /** Where the S3 stand-in serves uploaded files (the app's setting s3_public_url). */
    static final String PUBLIC_URL = "https://127.0.0.1:" + StubAwsServer.DEFAULT_PORT + "/example-bucket/";
    static final int LIMIT = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm").withZone(ZoneOffset.UTC);

    public static final class Post {
        public final long iPostId, iUserId;
        public final Long iGroupId;            // null for the home feed
        public String txDescription, vLocation, vMediaFile, vFileType;
        public Double dbLatitude, dbLongitude;
        public int tiMediaType;                // 0 text only, 1 picture, 2 video
        public Long biFileSize;
        public Float fWidth, fHeight;
        public final Instant created = Instant.now();
        public final Set<Long> likes = new LinkedHashSet<>();
        public final Set<Long> hiddenBy = new LinkedHashSet<>();
        public final Set<Long> reportedBy = new LinkedHashSet<>();

        Post(long id, long userId, Long groupId) {
            this.iPostId = id;
            this.iUserId = userId;
            this.iGroupId = groupId;
        }

        /** Whether the viewer (null for a guest) is shown this post: not hidden by the viewer, nor by an author the viewer blocked. */
        public boolean shownTo(User viewer) {
            return viewer == null || !(hiddenBy.contains(viewer.iUserId) || viewer.blocked.contains(iUserId));
        }
    }

    public static final class Comment {
        public final long iPostCommentId, iPostId, iUserId;
        public final Long parentId;            // the comment a reply answers; null for a comment
        public String txComment, txCommentJson;
        public final Instant created = Instant.now();
        public final Set<Long> likes = new LinkedHashSet<>();

        Comment(long id, long postId, Long parentId, long userId) {
            this.iPostCommentId = id;
            this.iPostId = postId;
            this.parentId = parentId;
            this.iUserId = userId;
        }
    }

    /** A user's place in a group: type 2 admin (owner or moderator), 1 member; status 1 joined, 3 muted, 0 asked to join. */
    public static final class Member {
        public int type = 1, status = 1;
        public final Instant since = Instant.now();
    }

    public static final class Group {
        public final long iGroupId, ownerId;
        public String vGroupName, txDescription, vMediaFile = "", vFileType;
        public int tiGroupCategory;            // 1 open, 0 closed (joining needs an admin's approval)
        public Long biFileSize;
        public final Instant created = Instant.now();
        public final Map<Long, Member> members = new LinkedHashMap<>();

        Group(long id, long ownerId) {
            this.iGroupId = id;
            this.ownerId = ownerId;
        }

        /** The member record of a user who has joined (muted or not), or null. */
        public Member joined(long userId) {
            Member m = members.get(userId);
            return m != null && m.status != 0 ? m : null;
        }

        /** Whether the group is in userId's group list as viewerId sees it: joined, or asked to join in one's own list. */
        public boolean listedFor(long userId, long viewerId) {
            Member m = members.get(userId);
            return m != null && (m.status != 0 || userId == viewerId);
        }

        public boolean isAdmin(long userId) {
            Member m = joined(userId);
            return m != null && m.type == 2;
        }

        public long memberCount() {
            return members.values().stream().filter(m -> m.status != 0).count();
        }
    }

    public static final class UserReport {
        public final long fromUserId, toUserId;
        public final String txContent;

        UserReport(long from, long to, String content) {
            this.fromUserId = from;
            this.toUserId = to;
            this.txContent = content;
        }
    }

    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final List<UserReport> userReports = new ArrayList<>();
    private long nextPostId = 1, nextCommentId = 1, nextGroupId = 1;

    // ---- posts

    public synchronized Post addPost(long userId, Long groupId, String description) {
        Post post = new Post(nextPostId++, userId, groupId);
        post.txDescription = description;
        posts.put(post.iPostId, post);
        return post;
    }

    public synchronized Post post(long id) {
        return posts.get(id);
    }

    /** All posts, newest first. */
    public synchronized List<Post> posts() {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized void deletePost(Post post) {
        posts.remove(post.iPostId);
        comments.values().removeIf(c -> c.iPostId == post.iPostId);
    }

    // ---- comments

    public synchronized Comment addComment(long postId, Long parentId, long userId, String text) {
        Comment comment = new Comment(nextCommentId++, postId, parentId, userId);
        comment.txComment = text;
        comments.put(comment.iPostCommentId, comment);
        return comment;
    }

    public synchronized Comment comment(long id) {
        return comments.get(id);
    }

    /** The comments of a post (parentId null) or the replies of a comment, oldest first. */
    public synchronized List<Comment> comments(long postId, Long parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (parentId == null ? c.iPostId == postId && c.parentId == null : parentId.equals(c.parentId)) list.add(c);
        }
        return list;
    }

    /** Comments and replies of a post, all counted. */
    public synchronized int commentCount(long postId) {
        return (int) comments.values().stream().filter(c -> c.iPostId == postId).count();
    }

    public synchronized void deleteComment(Comment comment) {
        comments.remove(comment.iPostCommentId);
        comments.values().removeIf(c -> Long.valueOf(comment.iPostCommentId).equals(c.parentId));
    }

    // ---- groups

    public synchronized Group addGroup(long ownerId, String name) {
        Group group = new Group(nextGroupId++, ownerId);
        group.vGroupName = name;
        Member owner = new Member();
        owner.type = 2;
        group.members.put(ownerId, owner);
        groups.put(group.iGroupId, group);
        return group;
    }

    public synchronized Group group(long id) {
        return groups.get(id);
    }

    /** All groups, newest first. */
    public synchronized List<Group> groups() {
        List<Group> list = new ArrayList<>(groups.values());
        java.util.Collections.reverse(list);
        return list;
    }

    public synchronized void deleteGroup(Group group) {
        groups.remove(group.iGroupId);
        for (Post post : new ArrayList<>(posts.values())) {
            if (Long.valueOf(group.iGroupId).equals(post.iGroupId)) deletePost(post);
        }
    }

    // ---- user reports

    public synchronized void addUserReport(long from, long to, String content) {
        userReports.add(new UserReport(from, to, content));
    }

    public synchronized List<UserReport> userReports() {
        return new ArrayList<>(userReports);
    }

    // ---- helpers for the routes

    static String date(Instant instant) {
        return DATE.format(instant);
    }

    /** The public URL of an uploaded file: a key the app sent is served from folder; a full URL stays as it is. */
    static String publicUrl(String folder, String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isBlank()) return "";
        return keyOrUrl.startsWith("http") ? keyOrUrl : PUBLIC_URL + folder + "/" + keyOrUrl;
    }

    /** Whether text (as the app escapes it) contains the keyword, ignoring case. */
    static boolean matches(String text, String keyword) {
        if (keyword == null || keyword.isBlank()) return true;
        return text != null && StringEscapeUtils.unescapeJava(text).toLowerCase().contains(keyword.trim().toLowerCase());
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** One page (offset, LIMIT) of a list with the list's name, or null when the page is empty. */
    static Map<String, Object> page(List<?> all, int offset, String listName) {
        if (offset < 0 || offset >= all.size()) return null;
        return Req.map("offset", offset, "limit", LIMIT, "totalCount", all.size(),
                listName, all.subList(offset, Math.min(all.size(), offset + LIMIT)));
    }
}
