// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.ContactUsApi; messages are kept in the Store (Store.contactMessages()).
package stub.backend;

import static stub.backend.Router.AUTH;

final class ContactUsRoutes {

    static void register(Router router, Store store) {
        router.post("contact-us", AUTH, r -> {
            store.addContactMessage(new Store.ContactMessage(r.user.iUserId,
                    r.need("vName"), r.need("vEmailId"), r.need("vTitle"), r.need("txMessage")));
            return r.ok(r.msg("Thank you for your message. We will get back to you soon.",
                    "Спасибо за сообщение. Мы скоро ответим вам."), null);
        });
    }
}
