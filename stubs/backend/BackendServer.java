/*
 * Stands for the app's backend: the API host (api.example), the share-link host (links.example),
 * the file host and the log host (logger.app.example). A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver) over the in-memory Store, seeded from backend/seed.json.
 *
 * Start and point the app at it (before the app builds its services):
 *
 *     BackendServer server = BackendServer.shared();   // one per class loader, on a free port
 *
 * shared() sets the system properties the app reads where it builds each base URL:
 *     welvitix.api.url     ApiManager (API host)
 *     welvitix.file.url    FileApiManager (file upload host)
 *     welvitix.share.url   ApiManager.getShareService (share-link host)
 *     welvitix.logger.url  ServiceFactory (log host)
 *     welvitix.sites.url   ShareConfig (the social sites, see sites.Sites)
 * Without them the app keeps its own host names.
 *
 * Adding endpoints:
 *
 *     server.api("/path", request -> data);
 *         A signed API call: a JSON body {"common":{...},"data":{...}} or a multipart body with
 *         "common" and "data" parts and files. The server checks common.sign and answers
 *         {"id":..,"code":20000,"msg":"ok","data":<what the handler returns>}. A handler throws
 *         ApiError(code, msg) for another code; request.user() is the logged-in uid or null,
 *         request.requireUser() answers code 40003 (session invalid) when there is none.
 *
 *     server.handle("GET", "/path", request -> Reply.json(...));
 *         Any other call: the handler reads request.method/path/query/headers/body and returns
 *         a Reply (status, content type, bytes). A path ending in "*" matches every path that
 *         starts with what comes before the "*".
 *
 *     server.context("/some.site/", httpHandler);
 *         A JDK HttpHandler served for every path under the prefix, e.g. a social-site
 *         stand-in mounted under its host name.
 *
 *     server.sites()   the social-site stand-ins mounted under their host names.
 *     server.store()   the data: seeded collections, sessions, follows, likes, files, logs.
 *     server.url()     "http://127.0.0.1:<port>", also what "{host}" in seed.json becomes.
 *
 * The social-site stand-ins and push data are added the same way (context(...) / store()).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import sites.Sites;

public class BackendServer {

    public static final String API_URL = "welvitix.api.url";
    public static final String FILE_URL = "welvitix.file.url";
    public static final String SHARE_URL = "welvitix.share.url";
    public static final String LOGGER_URL = "welvitix.logger.url";
    public static final String SITES_URL = Sites.URL_PROPERTY;

    public static final int CODE_OK = 20000;
    public static final int CODE_BAD_SIGN = 40001;
    public static final int CODE_SESSION_INVALID = 40003;
    public static final int CODE_NOT_FOUND = 40004;

    private static BackendServer shared;

    private final HttpServer http;
    private final String url;
    private final Store store;
    private Sites sites;
    private final Map<String, RawHandler> routes = new LinkedHashMap<>();

    public interface ApiHandler {
        JsonElement handle(ApiRequest request) throws ApiError;
    }

    public interface RawHandler {
        Reply handle(RawRequest request) throws IOException;
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * The server of this class loader, started on first use with the seeded store, the app's
     * base-URL properties pointing at it.
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                shared = start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shared.pointAppHere();
        }
        return shared;
    }

    /**
     * A new server on a free loopback port with a freshly seeded store and every endpoint of the
     * app registered.
     */
    public static BackendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendServer server = new BackendServer(http);
        AppApi.register(server);
        FileApi.register(server);
        WebPages.register(server);
        server.sites = Sites.mount(server);
        http.start();
        return server;
    }

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = Store.seeded(url);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::dispatch);
    }

    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public Sites sites() {
        return sites;
    }

    public void pointAppHere() {
        System.setProperty(API_URL, url);
        System.setProperty(FILE_URL, url);
        System.setProperty(SHARE_URL, url);
        System.setProperty(LOGGER_URL, url);
        System.setProperty(SITES_URL, url);
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized BackendServer handle(String method, String path, RawHandler handler) {
        routes.put(method + " " + path, handler);
        return this;
    }

    /**
     * The handler registered for this method and path, e.g. to put it back after a test has
     * answered the path otherwise.
     */
    public synchronized RawHandler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    public BackendServer context(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
        return this;
    }

    public BackendServer api(String path, ApiHandler handler) {
        return handle("POST", path, request -> {
            JsonObject reply = new JsonObject();
            try {
                ApiRequest apiRequest = ApiRequest.parse(request, store);
                reply.add("id", apiRequest.common.has("id") ? apiRequest.common.get("id") : JsonNull.INSTANCE);
                if (!store.signOf(apiRequest.data, apiRequest.common).equals(Json.str(apiRequest.common, "sign"))) {
                    throw new ApiError(CODE_BAD_SIGN, "sign mismatch");
                }
                JsonElement data = handler.handle(apiRequest);
                reply.addProperty("code", CODE_OK);
                reply.addProperty("msg", "ok");
                reply.add("data", data == null ? new JsonObject() : data);
            } catch (ApiError e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
            }
            return Reply.json(reply);
        });
    }

    private synchronized RawHandler route(String method, String path) {
        RawHandler handler = routes.get(method + " " + path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            RawRequest request = RawRequest.read(exchange);
            RawHandler handler = route(request.method, request.path);
            Reply reply = handler == null ? Reply.status(404) : handler.handle(request);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * One HTTP request as received.
     */
    public static class RawRequest {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        RawRequest(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        static RawRequest read(HttpExchange exchange) throws IOException {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new RawRequest(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), headers, body.toByteArray());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The parts of a multipart/form-data body by field name.
         */
        public Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            String type = headers.get("content-type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> marks = new ArrayList<>();
            for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
                marks.add(i);
            }
            for (int m = 0; m + 1 < marks.size(); m++) {
                int start = marks.get(m) + delimiter.length + 2;
                int end = marks.get(m + 1) - 2;
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (split < 0 || split > end) {
                    continue;
                }
                String head = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] content = new byte[end - split - 4];
                System.arraycopy(body, split + 4, content, 0, content.length);
                Part part = new Part(attribute(head, "name"), attribute(head, "filename"), content);
                parts.put(part.name, part);
            }
            return parts;
        }

        private static String attribute(String head, String name) {
            int at = head.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = head.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        static Map<String, String> parseQuery(String raw) {
            Map<String, String> query = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return query;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return query;
        }
    }

    /**
     * One field of a multipart body; filename is null for plain fields.
     */
    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] content;

        Part(String name, String filename, byte[] content) {
            this.name = name;
            this.filename = filename;
            this.content = content;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /**
     * A signed API call: its "common" and "data" objects, the files of a multipart body and the
     * user of its session.
     */
    public static class ApiRequest {
        public final JsonObject common;
        public final JsonObject data;
        public final Map<String, Part> files;
        private final Long user;

        ApiRequest(JsonObject common, JsonObject data, Map<String, Part> files, Long user) {
            this.common = common;
            this.data = data;
            this.files = files;
            this.user = user;
        }

        static ApiRequest parse(RawRequest request, Store store) throws ApiError {
            JsonObject common;
            JsonObject data;
            Map<String, Part> files = new HashMap<>();
            try {
                String type = request.headers.get("content-type");
                if (type != null && type.startsWith("multipart/")) {
                    Map<String, Part> parts = request.parts();
                    Part commonPart = parts.remove("common");
                    Part dataPart = parts.remove("data");
                    common = commonPart == null ? new JsonObject() : new JsonParser().parse(commonPart.text()).getAsJsonObject();
                    data = dataPart == null ? null : new JsonParser().parse(dataPart.text()).getAsJsonObject();
                    files.putAll(parts);
                } else {
                    JsonObject payload = new JsonParser().parse(request.text()).getAsJsonObject();
                    common = payload.has("common") ? payload.getAsJsonObject("common") : new JsonObject();
                    data = payload.has("data") && payload.get("data").isJsonObject() ? payload.getAsJsonObject("data") : null;
                }
            } catch (RuntimeException e) {
                throw new ApiError(40000, "bad request body");
            }
            return new ApiRequest(common, data, files, store.userOfSession(Json.str(common, "sessionId")));
        }

        public Long user() {
            return user;
        }

        public long requireUser() throws ApiError {
            if (user == null) {
                throw new ApiError(CODE_SESSION_INVALID, "session invalid");
            }
            return user;
        }

        /**
         * A data value as text, or null when absent.
         */
        public String str(String key) {
            return data == null ? null : Json.str(data, key);
        }

        public long num(String key, long defaultValue) {
            String value = str(key);
            try {
                return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public int page() {
            return (int) Math.max(1, num("page", 1));
        }

        /**
         * The uid the call is about: data.uid, else the session user (which must exist).
         */
        public long uidOrSelf() throws ApiError {
            long uid = num("uid", 0);
            return uid != 0 ? uid : requireUser();
        }
    }

    /**
     * What a RawHandler answers.
     */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
