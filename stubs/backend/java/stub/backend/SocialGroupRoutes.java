// Part of the stand-in for the app's REST server, which cannot be had here: the endpoints of
// com.network.api.GroupApi that the group screens call: a user's groups, create, rename
// and new picture, delete, join, leave, mute and unmute, members: list, add, remove, make and
// unmake moderator. GroupRoutes (area chat) answers join requests from the notification list.
package stub.backend;

import static stub.backend.Router.AUTH;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialGroupRoutes {

    static final int CAN_JOIN = 11;    // memberStatus of a user who is not in the group

    static void register(Router router, Store store) {
        SocialData social = store.social();

        // The groups iUserId has joined (the session's user when 0), as the session's user sees them.
        router.get("group", AUTH, r -> {
            Long owner = r.number("iUserId");
            long userId = owner == null || owner == 0 ? r.user.iUserId : owner;
            List<Map<String, Object>> list = new ArrayList<>();
            for (SocialData.Group g : social.groups()) {
                if (!g.listedFor(userId, r.user.iUserId)) continue;
                if (!SocialData.matches(g.vGroupName, r.str("search"))) continue;
                list.add(view(g, r.user));
            }
            Map<String, Object> page = SocialData.page(list, r.integer("offset") == null ? 0 : r.integer("offset"), "groupList");
            if (page == null) return Req.reply(204, r.msg("No groups found.", "Группы не найдены."), null);
            return r.ok(r.msg("Groups found.", "Группы найдены."), page);
        });

        // The creator is the group's admin; userIds (comma separated) join it at once.
        router.post("group", AUTH, r -> {
            String name = r.str("vGroupName");
            if (name == null) throw blankName(r);
            Set<Long> ids = userIds(store, r);
            SocialData.Group g = social.addGroup(r.user.iUserId, name);
            g.txDescription = r.str("txDescription");
            g.tiGroupCategory = r.integer("tiGroupCategory") != null && r.integer("tiGroupCategory") == 1 ? 1 : 0;
            setPicture(g, r);
            for (Long id : ids) if (id != r.user.iUserId && g.members.putIfAbsent(id, new SocialData.Member()) == null) added(store, g, id, r.user);
            return r.ok(r.msg("The group has been created.", "Группа создана."), null);
        });

        // type 0 renames (vGroupName; tiGroupCategory and txDescription when sent); type 1 sets the picture.
        router.put("group/{iGroupId}", AUTH, r -> {
            SocialData.Group g = adminGroup(social, r);
            if (Integer.valueOf(1).equals(r.integer("type"))) {
                if (r.str("vMediaFile") == null) throw r.fail(400, "vMediaFile is required", "Поле vMediaFile обязательно");
                setPicture(g, r);
                return r.ok(r.msg("The group picture has been changed.", "Фото группы изменено."), null);
            }
            String name = r.str("vGroupName");
            if (name == null) throw blankName(r);
            g.vGroupName = name;
            if (r.integer("tiGroupCategory") != null) g.tiGroupCategory = r.integer("tiGroupCategory") == 1 ? 1 : 0;
            if (r.raw("txDescription") != null) g.txDescription = r.str("txDescription");
            return r.ok(r.msg("The group has been updated.", "Группа изменена."), null);
        });

        router.delete("group/{iGroupId}", AUTH, r -> {
            SocialData.Group g = adminGroup(social, r);
            social.deleteGroup(g);
            return r.ok(r.msg("The group has been deleted.", "Группа удалена."), null);
        });

        // An open group takes the user at once; a closed one keeps the request for an admin.
        router.post("group/join-member", AUTH, r -> {
            SocialData.Group g = group(social, r);
            if (g.members.containsKey(r.user.iUserId))
                throw r.fail(409, "You are already in this group or have asked to join it.", "Вы уже в группе или отправили запрос.");
            SocialData.Member m = new SocialData.Member();
            if (g.tiGroupCategory == 1) {
                g.members.put(r.user.iUserId, m);
                return r.ok(r.msg("You have joined the group.", "Вы вступили в группу."), null);
            }
            m.status = 0;
            g.members.put(r.user.iUserId, m);
            for (Map.Entry<Long, SocialData.Member> e : g.members.entrySet()) {
                if (e.getValue().type != 2 || e.getValue().status == 0) continue;
                ChatData.Notification n = notify(store, g, e.getKey(), "joinMember", r.user.vName + " wants to join " + g.vGroupName + ".");
                n.memberStatus = GroupRoutes.REQUESTED;
                n.iRequestedUserId = (int) r.user.iUserId;
            }
            return r.ok(r.msg("Your request to join has been sent.", "Ваш запрос на вступление отправлен."), null);
        });

        // The last member to leave takes the group with them.
        router.delete("group/leave/{iGroupId}", AUTH, r -> {
            SocialData.Group g = group(social, r);
            if (g.members.remove(r.user.iUserId) == null) throw notMember(r);
            if (g.memberCount() == 0) social.deleteGroup(g);
            return r.ok(r.msg("You have left the group.", "Вы покинули группу."), null);
        });

        router.put("group/unfollow/{iGroupId}", AUTH, r -> {
            SocialData.Member m = joined(social, r);
            m.status = 3;
            return r.ok(r.msg("The group is muted.", "Уведомления группы отключены."), null);
        });

        router.put("group/follow/{iGroupId}", AUTH, r -> {
            SocialData.Member m = joined(social, r);
            m.status = 1;
            return r.ok(r.msg("The group is unmuted.", "Уведомления группы включены."), null);
        });

        // Joined members, admins first; type 2 admin or moderator, 1 member.
        router.get("group/member/{iGroupId}", AUTH, r -> {
            SocialData.Group g = group(social, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type = 2; type >= 1; type--) {
                for (Map.Entry<Long, SocialData.Member> e : g.members.entrySet()) {
                    User u = store.userById(e.getKey());
                    if (u == null || e.getValue().status == 0 || e.getValue().type != type) continue;
                    list.add(Req.map("iUserId", u.iUserId, "vName", u.vName, "vProfilePic", SocialData.orEmpty(u.vProfilePic),
                            "isMember", 1, "type", type));
                }
            }
            Map<String, Object> page = SocialData.page(list, r.integer("offset") == null ? 0 : r.integer("offset"), "userList");
            if (page == null) return Req.reply(204, r.msg("No members found.", "Участники не найдены."), null);
            return r.ok(r.msg("Members found.", "Участники найдены."), page);
        });

        router.post("group/member", AUTH, r -> {
            SocialData.Group g = adminGroup(social, r);
            Set<Long> ids = userIds(store, r);
            for (Long id : ids) {
                SocialData.Member m = g.members.get(id);
                if (m == null) g.members.put(id, new SocialData.Member());
                else if (m.status == 0) m.status = 1;   // an open request is granted
                else continue;
                added(store, g, id, r.user);
            }
            return r.ok(r.msg("The members have been added.", "Участники добавлены."), null);
        });

        router.delete("group/member/{iGroupId}/{iUserId}", AUTH, r -> {
            SocialData.Group g = adminGroup(social, r);
            long userId = r.needNumber("iUserId");
            if (userId == g.ownerId) throw r.fail(403, "The group's creator cannot be removed.", "Создателя группы нельзя удалить.");
            if (g.members.remove(userId) == null) throw notMember(r);
            return r.ok(r.msg("The member has been removed from the group.", "Участник удалён из группы."), null);
        });

        // type 0 makes the member a moderator (an admin), 1 makes a moderator a plain member again.
        router.put("group/member/{iGroupId}/{iUserId}", AUTH, r -> {
            SocialData.Group g = adminGroup(social, r);
            long userId = r.needNumber("iUserId");
            SocialData.Member m = g.joined(userId);
            if (m == null) throw notMember(r);
            if (userId == g.ownerId) throw r.fail(403, "The group's creator stays its admin.", "Создатель группы остаётся её администратором.");
            boolean make = !Integer.valueOf(1).equals(r.integer("type"));
            m.type = make ? 2 : 1;
            return r.ok(make ? r.msg("The member is now a moderator.", "Участник назначен модератором.")
                    : r.msg("The member is no longer a moderator.", "Участник больше не модератор."), null);
        });
    }

    /** A group as com.network.model.GroupResponseFields, with the viewer's member type and status. */
    static Map<String, Object> view(SocialData.Group g, User viewer) {
        SocialData.Member m = viewer == null ? null : g.members.get(viewer.iUserId);
        return Req.map("iGroupId", g.iGroupId, "iUserId", g.ownerId, "vGroupName", g.vGroupName,
                "grouptxDescription", SocialData.orEmpty(g.txDescription), "txDescription", SocialData.orEmpty(g.txDescription),
                "memberCount", g.memberCount(), "vMediaFile", g.vMediaFile, "iCreatedAt", SocialData.date(g.created),
                "tiGroupCategory", g.tiGroupCategory,
                "tiMemberType", m == null || m.status == 0 ? 0 : m.type,
                "memberStatus", m == null ? CAN_JOIN : m.status,
                "tiIsMute", m != null && m.status == 3 ? 1 : 0);
    }

    /** Adds a notification about group g to userId's list, with the group's fields and userId's place in it. */
    static ChatData.Notification notify(Store store, SocialData.Group g, long userId, String type, String message) {
        ChatData.Notification n = store.chat().notify(userId, type, (int) g.iGroupId, g.vGroupName, message);
        SocialData.Member m = g.members.get(userId);
        n.txDescription = SocialData.orEmpty(g.txDescription);
        n.tiGroupCategory = g.tiGroupCategory;
        n.tiMemberType = m == null || m.status == 0 ? 0 : m.type;
        n.memberStatus = m == null ? CAN_JOIN : m.status;
        return n;
    }

    private static void added(Store store, SocialData.Group g, long userId, User by) {
        notify(store, g, userId, "addMemberGroup", by.vName + " added you to " + g.vGroupName + ".");
    }

    private static void setPicture(SocialData.Group g, Req r) {
        if (r.str("vMediaFile") == null) return;
        g.vMediaFile = SocialData.publicUrl("groups/" + r.user.iUserId, r.str("vMediaFile"));
        g.biFileSize = r.number("biFileSize");
        g.vFileType = r.str("vFileType");
    }

    /** The users of the field userIds (comma separated); 400 when none is given or one is unknown. */
    private static Set<Long> userIds(Store store, Req r) {
        String raw = r.str("userIds");
        if (raw == null) throw r.fail(400, "Add at least one member to the group.", "Добавьте в группу хотя бы одного участника.");
        Set<Long> ids = new LinkedHashSet<>();
        for (String part : raw.split(",")) {
            if (part.isBlank()) continue;
            try {
                long id = Long.parseLong(part.trim());
                if (store.userById(id) == null) throw new NumberFormatException();
                ids.add(id);
            } catch (NumberFormatException e) {
                throw r.fail(400, "Unknown user " + part.trim(), "Неизвестный пользователь " + part.trim());
            }
        }
        if (ids.isEmpty()) throw r.fail(400, "Add at least one member to the group.", "Добавьте в группу хотя бы одного участника.");
        return ids;
    }

    private static SocialData.Group group(SocialData social, Req r) {
        SocialData.Group g = social.group(r.needNumber("iGroupId"));
        if (g == null) throw r.fail(404, "This group no longer exists.", "Эта группа больше не существует.");
        return g;
    }

    private static SocialData.Group adminGroup(SocialData social, Req r) {
        SocialData.Group g = group(social, r);
        if (!g.isAdmin(r.user.iUserId))
            throw r.fail(403, "Only the group's admins can do this.", "Это могут только администраторы группы.");
        return g;
    }

    private static SocialData.Member joined(SocialData social, Req r) {
        SocialData.Member m = group(social, r).joined(r.user.iUserId);
        if (m == null) throw notMember(r);
        return m;
    }

    private static Req.Fail notMember(Req r) {
        return r.fail(404, "Not a member of this group.", "Не участник этой группы.");
    }

    private static Req.Fail blankName(Req r) {
        return r.fail(400, "The group name cannot be blank.", "Название группы не может быть пустым.");
    }
}
