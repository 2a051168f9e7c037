/*
 * Part of the backend stand-in (see BackendServer): the web pages that the app's jump URLs open in
 * its web view, answered from the seed's "pages".
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import backend.BackendServer.Reply;

final class WebPages {

    private WebPages() {
    }

    static void register(BackendServer server) {
        server.handle("GET", "/pages/*", r -> {
            String name = r.path.substring("/pages/".length()).replaceAll("\\.html$", "");
            JsonObject page = server.store().page(name);
            if (page == null) {
                return Reply.status(404);
            }
            String title = escape(Json.str(page, "title"));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1><p>" + escape(Json.str(page, "body")) + "</p></body></html>";
            return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
