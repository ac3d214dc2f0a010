// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.LikeApi (like and unlike a post).
package stub.backend;

import static stub.backend.Router.AUTH;

final class LikeRoutes {

    static void register(Router router, Store store) {
        SocialData social = store.social();

        router.post("like", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw FeedRoutes.notFound(r);
            if (!post.likes.add(r.user.iUserId))
                throw r.fail(409, "You already like this post.", "Вам уже нравится эта публикация.");
            if (post.iUserId != r.user.iUserId)
                store.chat().notify(post.iUserId, "likeFeed", (int) post.iPostId, "New like", r.user.vName + " liked your post.");
            return r.ok(r.msg("You like this post.", "Вам нравится эта публикация."), null);
        });

        router.delete("like/{iPostId}", AUTH, r -> {
            SocialData.Post post = social.post(r.needNumber("iPostId"));
            if (post == null) throw FeedRoutes.notFound(r);
            if (!post.likes.remove(r.user.iUserId))
                throw r.fail(404, "You do not like this post.", "Вы не отмечали эту публикацию.");
            return r.ok(r.msg("Your like has been removed.", "Ваша отметка снята."), null);
        });
    }
}
