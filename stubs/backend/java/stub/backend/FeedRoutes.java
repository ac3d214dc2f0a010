// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.FeedApi (the home feed and group feeds, one post, new posts, hide, report,
// delete, who liked a post).
package stub.backend;

import static stub.backend.Router.AUTH;
import static stub.backend.Router.OPEN;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedRoutes {

    static void register(Router router, Store store) {
        SocialData social = store.social();

        // The viewer is the session's user or, as the home feed sends no token, likeUserId.
        // iGroupId > 0: that group's posts; otherwise home posts, of iUserId only when it is > 0.
        router.get("feed", OPEN, r -> {
            User viewer = viewer(store, r);
            Long groupId = r.number("iGroupId");
            Long userId = r.number("iUserId");
            SocialData.Group group = null;
            if (groupId != null && groupId > 0) {
                group = social.group(groupId);
                if (group == null) throw r.fail(404, "This group no longer exists.", "Эта группа больше не существует.");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            boolean canSee = group == null || group.tiGroupCategory == 1 || (viewer != null && group.joined(viewer.iUserId) != null);
            for (SocialData.Post post : social.posts()) {
                if (!canSee) break;
                if (group != null ? !Long.valueOf(group.iGroupId).equals(post.iGroupId) : post.iGroupId != null) continue;
                if (userId != null && userId > 0 && post.iUserId != userId) continue;
                if (!post.shownTo(viewer)) continue;
                User author = store.userById(post.iUserId);
                String search = r.str("search");
                if (!SocialData.matches(post.txDescription, search) && !SocialData.matches(author == null ? null : author.vName, search)) continue;
                list.add(view(store, post, viewer));
            }
            Map<String, Object> page = SocialData.page(list, r.number("offset") == null ? 0 : r.integer("offset"), "feedList");
            if (page == null) return Req.reply(204, r.msg("No posts yet.", "Публикаций пока нет."), null);
            if (group != null) page.put("gropInfo", SocialGroupRoutes.view(group, viewer));
            return r.ok(r.msg("Posts found.", "Публикации найдены."), page);
        });

        router.get("feed/{iPostId}", OPEN, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw notFound(r);
            return r.ok(r.msg("Post found.", "Публикация найдена."), view(store, post, r.user));
        });

        // A post needs some text or a media file; in a group only its joined members may post.
        router.post("feed", AUTH, r -> {
            String text = r.str("txDescription");
            String media = r.str("vMediaFile");
            if (text == null && media == null)
                throw r.fail(400, "Write something or add a photo or a video.", "Напишите что-нибудь или добавьте фото или видео.");
            Long groupId = r.number("iGroupId");
            if (groupId != null && groupId <= 0) groupId = null;
            if (groupId != null) {
                SocialData.Group group = social.group(groupId);
                if (group == null) throw r.fail(404, "This group no longer exists.", "Эта группа больше не существует.");
                if (group.joined(r.user.iUserId) == null)
                    throw r.fail(403, "Only members can post in this group.", "Публиковать в группе могут только её участники.");
            }
            SocialData.Post post = social.addPost(r.user.iUserId, groupId, text);
            if (groupId != null) {
                SocialData.Group group = social.group(groupId);
                for (Map.Entry<Long, SocialData.Member> e : group.members.entrySet())
                    if (e.getKey() != r.user.iUserId && e.getValue().status == 1)
                        SocialGroupRoutes.notify(store, group, e.getKey(), "newGroupFeed", r.user.vName + " posted in " + group.vGroupName + ".");
            }
            if (media != null) {
                post.tiMediaType = r.integer("tiMediaType") == null ? 1 : r.integer("tiMediaType");
                post.vMediaFile = SocialData.publicUrl("feeds/" + r.user.iUserId, media);
                post.vFileType = r.str("vFileType");
                post.biFileSize = r.number("biFileSize");
                post.fWidth = decimal(r, "fWidth") == null ? null : decimal(r, "fWidth").floatValue();
                post.fHeight = decimal(r, "fHeight") == null ? null : decimal(r, "fHeight").floatValue();
            }
            Double lat = decimal(r, "dbLatitude"), lng = decimal(r, "dbLongitude");
            post.vLocation = r.str("vLocation");
            if (lat != null && lng != null && !(lat == 0 && lng == 0)) {
                post.dbLatitude = lat;
                post.dbLongitude = lng;
            }
            return r.ok(r.msg("Your post has been published.", "Ваша публикация опубликована."), null);
        });

        router.post("feed/report", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw notFound(r);
            if (!post.reportedBy.add(r.user.iUserId))
                throw r.fail(409, "You have already reported this post.", "Вы уже пожаловались на эту публикацию.");
            return r.ok(r.msg("Thank you. The post has been reported.", "Спасибо. Жалоба на публикацию отправлена."), null);
        });

        router.post("feed/hide", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw notFound(r);
            post.hiddenBy.add(r.user.iUserId);
            return r.ok(r.msg("The post is hidden from your feed.", "Публикация скрыта из вашей ленты."), null);
        });

        // The author deletes a post; in a group its admins may delete any post too.
        router.delete("feed/{iPostId}", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw notFound(r);
            SocialData.Group group = post.iGroupId == null ? null : social.group(post.iGroupId);
            if (post.iUserId != r.user.iUserId && (group == null || !group.isAdmin(r.user.iUserId)))
                throw r.fail(403, "You can only delete your own posts.", "Можно удалять только свои публикации.");
            social.deletePost(post);
            return r.ok(r.msg("The post has been deleted.", "Публикация удалена."), null);
        });

        // The users who like a post (form field id), in the order they liked it.
        router.post("feed/user-post-like", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("id"));
            if (post == null) throw notFound(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Long id : post.likes) {
                User u = store.userById(id);
                if (u != null) list.add(Req.map("iUserId", u.iUserId, "iPostLikeId", list.size() + 1,
                        "vName", u.vName, "vProfilePic", SocialData.orEmpty(u.vProfilePic)));
            }
            if (list.isEmpty()) return Req.reply(204, r.msg("Nobody likes this post yet.", "Эта публикация пока никому не понравилась."), null);
            return r.ok(r.msg("Likes found.", "Отметки найдены."), list);
        });
    }

    static Req.Fail notFound(Req r) {
        return r.fail(404, "This post no longer exists.", "Эта публикация больше не существует.");
    }

    private static User viewer(Store store, Req r) {
        if (r.user != null) return r.user;
        Long id = r.number("likeUserId");
        return id == null ? null : store.userById(id);
    }

    private static Double decimal(Req r, String name) {
        String value = r.str(name);
        if (value == null) return null;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw r.fail(400, "Invalid value of " + name, "Неверное значение " + name);
        }
    }

    /** A post as com.network.model.FeedResponseFields, as the viewer (may be null) sees it. */
    static Map<String, Object> view(Store store, SocialData.Post post, User viewer) {
        SocialData social = store.social();
        User author = store.userById(post.iUserId);
        Long me = viewer == null ? null : viewer.iUserId;
        SocialData.Group group = post.iGroupId == null ? null : social.group(post.iGroupId);
        String thumb = post.tiMediaType == 2 && post.vMediaFile != null
                ? SocialData.PUBLIC_URL + "feed-thumbs/" + post.iUserId + "/"
                + post.vMediaFile.substring(post.vMediaFile.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "") + ".png"
                : "";
        Map<String, Object> m = Req.map(
                "iPostId", post.iPostId, "iUserId", post.iUserId,
                "vName", author == null ? "" : author.vName,
                "vProfilePic", author == null ? "" : SocialData.orEmpty(author.vProfilePic),
                "iCreatedAt", SocialData.date(post.created),
                "txDescription", SocialData.orEmpty(post.txDescription),
                "vLocation", SocialData.orEmpty(post.vLocation),
                "dbLatitude", post.dbLatitude, "dbLongitude", post.dbLongitude,
                "tiMediaType", post.tiMediaType,
                "vMediaFile", SocialData.orEmpty(post.vMediaFile),
                "fHeight", post.fHeight, "fWidth", post.fWidth,
                "vMediaThumbFile", thumb,
                "totalLike", post.likes.size(),
                "totalComment", social.commentCount(post.iPostId),
                "isLike", me != null && post.likes.contains(me) ? 1 : 0,
                "isFollowUser", me != null && store.profileData().follows(me, post.iUserId) ? 1 : 0,
                "isReportPost", me != null && post.reportedBy.contains(me) ? 1 : 0,
                "isMemberAvailable", group == null || group.joined(post.iUserId) != null ? 1 : 0);
        return m;
    }
}
