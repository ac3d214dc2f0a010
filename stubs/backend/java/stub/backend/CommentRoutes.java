// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.CommentApi (the comments of a post and the replies of a comment: list, add,
// edit, delete, like and unlike).
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CommentRoutes {

    static final int TYPE_REPLY = 1;   // type 0 (or none): comments of a post; 1: replies of a comment

    static void register(Router router, Store store) {
        SocialData social = store.social();

        // Comments newest first, each with its reply count and latest reply; replies oldest first.
        router.get("comment/{id}", AUTH, r -> {
            long id = r.needNumber("id");
            boolean replies = Integer.valueOf(TYPE_REPLY).equals(r.integer("type"));
            List<SocialData.Comment> found;
            if (replies) {
                if (social.comment(id) == null) throw notFound(r);
                found = social.comments(0, id);
            } else {
                if (social.post(id) == null) throw FeedRoutes.notFound(r);
                found = social.comments(id, null);
                Collections.reverse(found);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (SocialData.Comment c : found) list.add(view(store, c, r.user));
            Map<String, Object> page = SocialData.page(list, r.number("offset") == null ? 0 : r.integer("offset"), "commentList");
            if (page == null) return Req.reply(204, r.msg("No comments yet.", "Комментариев пока нет."), null);
            return r.ok(r.msg("Comments found.", "Комментарии найдены."), page);
        });

        // A reply to a reply joins the thread of the comment that reply answers.
        router.post("comment", AUTH, r -> {
            String text = r.str("txComment");
            if (text == null) throw r.fail(400, "Write a comment first.", "Сначала напишите комментарий.");
            SocialData.Comment comment;
            if (Integer.valueOf(TYPE_REPLY).equals(r.integer("type"))) {
                SocialData.Comment parent = social.comment(r.needNumber("iParentPostCommentId"));
                if (parent == null) throw notFound(r);
                if (parent.parentId != null) parent = social.comment(parent.parentId);
                comment = social.addComment(parent.iPostId, parent.iPostCommentId, r.user.iUserId, text);
                if (parent.iUserId != r.user.iUserId) store.chat().notify(parent.iUserId, "replyComment", (int) parent.iPostId,
                        "New reply", r.user.vName + " replied to your comment.");
            } else {
                SocialData.Post post = social.post(r.needNumber("iPostId"));
                if (post == null) throw FeedRoutes.notFound(r);
                comment = social.addComment(post.iPostId, null, r.user.iUserId, text);
                if (post.iUserId != r.user.iUserId) store.chat().notify(post.iUserId, "commentFeed", (int) post.iPostId,
                        "New comment", r.user.vName + " commented on your post.");
            }
            comment.txCommentJson = r.str("txCommentJson");
            return r.ok(r.msg("Your comment has been added.", "Ваш комментарий добавлен."), null);
        });

        router.put("comment/{iPostCommentId}", AUTH, r -> {
            SocialData.Comment comment = social.comment(r.needNumber("iPostCommentId"));
            if (comment == null) throw notFound(r);
            if (comment.iUserId != r.user.iUserId)
                throw r.fail(403, "You can only edit your own comments.", "Можно изменять только свои комментарии.");
            String text = r.str("txComment");
            if (text == null) throw r.fail(400, "Write a comment first.", "Сначала напишите комментарий.");
            comment.txComment = text;
            comment.txCommentJson = r.str("txCommentJson");
            return r.ok(r.msg("Your comment has been updated.", "Ваш комментарий изменён."), null);
        });

        // The writer or the post's author deletes a comment, and its replies go with it.
        router.delete("comment/{iPostCommentId}", AUTH, r -> {
            SocialData.Comment comment = social.comment(r.needNumber("iPostCommentId"));
            if (comment == null) throw notFound(r);
            SocialData.Post post = social.post(comment.iPostId);
            if (comment.iUserId != r.user.iUserId && (post == null || post.iUserId != r.user.iUserId))
                throw r.fail(403, "You can only delete your own comments.", "Можно удалять только свои комментарии.");
            social.deleteComment(comment);
            return r.ok(r.msg("The comment has been deleted.", "Комментарий удалён."), null);
        });

        router.post("comment/like", AUTH, r -> {
            SocialData.Comment comment = social.comment(r.needNumber("iPostCommentId"));
            if (comment == null) throw notFound(r);
            if (!comment.likes.add(r.user.iUserId))
                throw r.fail(409, "You already like this comment.", "Вам уже нравится этот комментарий.");
            return r.ok(r.msg("You like this comment.", "Вам нравится этот комментарий."), null);
        });

        router.delete("comment/dislike/{iPostCommentId}", AUTH, r -> {
            SocialData.Comment comment = social.comment(r.needNumber("iPostCommentId"));
            if (comment == null) throw notFound(r);
            if (!comment.likes.remove(r.user.iUserId))
                throw r.fail(404, "You do not like this comment.", "Вы не отмечали этот комментарий.");
            return r.ok(r.msg("Your like has been removed.", "Ваша отметка снята."), null);
        });
    }

    private static Req.Fail notFound(Req r) {
        return r.fail(404, "This comment no longer exists.", "Этот комментарий больше не существует.");
    }

    /** A comment as com.network.model.CommentResponseFields; subComment is its latest reply ({} when none). */
    private static Map<String, Object> view(Store store, SocialData.Comment c, User viewer) {
        List<SocialData.Comment> replies = c.parentId == null ? store.social().comments(0, c.iPostCommentId) : List.of();
        Map<String, Object> latest = Req.map();
        if (!replies.isEmpty()) {
            SocialData.Comment last = replies.get(replies.size() - 1);
            User u = store.userById(last.iUserId);
            latest = Req.map("iPostCommentId", last.iPostCommentId, "iUserId", last.iUserId,
                    "vName", u == null ? "" : u.vName, "vProfilePic", u == null ? "" : SocialData.orEmpty(u.vProfilePic),
                    "iCreatedAt", SocialData.date(last.created), "txComment", last.txComment, "txCommentJson", last.txCommentJson);
        }
        User u = store.userById(c.iUserId);
        return Req.map("iPostCommentId", c.iPostCommentId, "iUserId", c.iUserId,
                "vName", u == null ? "" : u.vName, "vProfilePic", u == null ? "" : SocialData.orEmpty(u.vProfilePic),
                "iCreatedAt", SocialData.date(c.created), "txComment", c.txComment, "txCommentJson", c.txCommentJson,
                "isLike", viewer != null && c.likes.contains(viewer.iUserId) ? 1 : 0,
                "totalSubComment", replies.size(), "subComment", latest);
    }
}
