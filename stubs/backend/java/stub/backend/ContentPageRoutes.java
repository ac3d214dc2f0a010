// Part of the stand-in for the app's REST server, which cannot be had here: the endpoint of
// com.network.api.ContentPageApi (terms, privacy policy, help as HTML).
package stub.backend;

import static stub.backend.Router.OPEN;

final class ContentPageRoutes {

    static void register(Router router, Store store) {
        router.get("content-pages/{slug}", OPEN, r -> {
            Store.ContentPage page = store.contentPage(r.path.get("slug"));
            if (page == null) throw r.fail(404, "Page not found", "Страница не найдена");
            return r.ok(page.vPageName, page);
        });
    }
}
