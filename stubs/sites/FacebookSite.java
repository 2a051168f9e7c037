// Stands in for Facebook's mobile feed dialog (m.facebook.com/vX.Y/dialog/feed), which can't be had
// here. Served under /m.facebook.com/ on the local stand-in server. The signed-in test account
// posts the link at once: the dialog stores the post and redirects to redirect_uri with its
// post_id, or with error_code and error_message when the app or the link is wrong.
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FacebookSite implements HttpHandler {

    /** The app registered with the site. */
    public static final String APP_ID = "880000000000001";

    private final Set<String> apps = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong ids = new AtomicLong(5000);

    public FacebookSite() {
        apps.add(APP_ID);
    }

    /** Posts made through the feed dialog, oldest first: id, link, name, picture. */
    public List<Map<String, String>> posts() {
        return new ArrayList<>(posts);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = TwitterSite.parseQuery(ex.getRequestURI().getRawQuery());
            String redirect = query.get("redirect_uri");
            if (!path.matches("/m\\.facebook\\.com/v\\d+\\.\\d+/dialog/feed")) {
                TwitterSite.send(ex, 404, "text/html", "<html><body>Page not found</body></html>");
                return;
            }
            if (redirect == null || redirect.isEmpty()) {
                TwitterSite.send(ex, 200, "text/html", "<html><body>redirect_uri is required</body></html>");
                return;
            }
            String location;
            String link = query.get("link");
            if (!apps.contains(String.valueOf(query.get("app_id")))) {
                location = redirect + "?error_code=191&error_message=" + TwitterSite.enc("Invalid App ID");
            } else if (link == null || link.isEmpty()) {
                location = redirect + "?error_code=100&error_message=" + TwitterSite.enc("The link parameter is required");
            } else {
                String id = query.get("app_id") + "_" + ids.incrementAndGet();
                Map<String, String> post = new LinkedHashMap<>();
                post.put("id", id);
                post.put("link", link);
                post.put("name", query.get("name"));
                post.put("picture", query.get("picture"));
                posts.add(post);
                location = redirect + "?post_id=" + TwitterSite.enc(id);
            }
            ex.getResponseHeaders().set("Location", location);
            TwitterSite.send(ex, 302, "text/html", "");
        } finally {
            ex.close();
        }
    }
}
