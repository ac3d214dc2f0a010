// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.GroupApi that the notification list calls (a group admin answers a join request,
// which the admin's "joinMember" notification with memberStatus 11 stands for; accepted, the
// requester becomes a member, rejected, the request is dropped; either way the requester is told).
package stub.backend;

import static stub.backend.Router.AUTH;

final class GroupRoutes {

    static final int REQUESTED = 11;

    static void register(Router router, Store store) {
        // tiStatus 1 accepts, 2 rejects; the request's notification shows the answer afterwards.
        router.post("group/update-request-status", AUTH, r -> {
            long groupId = r.needNumber("iGroupId");
            long userId = r.needNumber("iUserId");
            int status = (int) r.needNumber("tiStatus");
            if (status != 1 && status != 2) throw r.fail(400, "Invalid value of tiStatus", "Неверное значение tiStatus");
            for (ChatData.Notification n : store.chat().notifications(r.user.iUserId)) {
                if ("joinMember".equals(n.vNotificationType) && n.iEntryId != null && n.iEntryId == groupId
                        && n.iRequestedUserId != null && n.iRequestedUserId == userId && Integer.valueOf(REQUESTED).equals(n.memberStatus)) {
                    n.memberStatus = status;
                    SocialData.Group g = store.social().group(groupId);
                    SocialData.Member m = g == null ? null : g.members.get(userId);
                    if (m != null && m.status == 0) {
                        if (status == 1) m.status = 1;
                        else g.members.remove(userId);
                        SocialGroupRoutes.notify(store, g, userId, "updateRequestStatus", status == 1
                                ? "Your request to join " + g.vGroupName + " has been accepted."
                                : "Your request to join " + g.vGroupName + " has been rejected.");
                    }
                    return r.ok(status == 1 ? r.msg("Request accepted.", "Заявка принята.")
                            : r.msg("Request rejected.", "Заявка отклонена."), null);
                }
            }
            throw r.fail(404, "No such request", "Заявка не найдена");
        });
    }
}
