// Stands in for Line's token endpoint (api.line.me/v1/oauth/accessToken), which can't be had here.
// Served under /api.line.me/ on the local stand-in server. It exchanges the request token that the
// Line app hands back for an access token, for the registered channel only.
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LineSite implements HttpHandler {

    /** The channel registered with the site. */
    public static final String CHANNEL_ID = "1500000001";
    public static final String CHANNEL_SECRET = "welvitix-line-secret";

    private final Map<String, String> channels = new ConcurrentHashMap<>();

    public LineSite() {
        channels.put(CHANNEL_ID, CHANNEL_SECRET);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"/api.line.me/v1/oauth/accessToken".equals(ex.getRequestURI().getRawPath())
                    || !"POST".equals(ex.getRequestMethod())) {
                TwitterSite.send(ex, 404, "application/json", "{\"statusCode\":\"404\",\"statusMessage\":\"Not found\"}");
                return;
            }
            Map<String, String> form = TwitterSite.parseQuery(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String secret = channels.get(String.valueOf(form.get("client_id")));
            String code = form.get("code");
            if (!"authorization_code".equals(form.get("grant_type")) || code == null || code.isEmpty()) {
                TwitterSite.send(ex, 400, "application/json", "{\"statusCode\":\"400\",\"statusMessage\":\"invalid request\"}");
                return;
            }
            if (secret == null || !secret.equals(form.get("client_secret"))) {
                TwitterSite.send(ex, 401, "application/json", "{\"statusCode\":\"401\",\"statusMessage\":\"invalid client\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String refresh = UUID.randomUUID().toString().replace("-", "");
            TwitterSite.send(ex, 200, "application/json", "{\"mid\":\"u" + code.hashCode() + "\",\"access_token\":\""
                    + token + "\",\"refresh_token\":\"" + refresh + "\",\"expires_in\":2592000}");
        } finally {
            ex.close();
        }
    }
}
