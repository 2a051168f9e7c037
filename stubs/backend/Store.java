/*
 * Part of the backend stand-in (see BackendServer): the in-memory data behind every endpoint,
 * seeded from backend/seed.json, where "{host}" stands for the server's own address. Reads build
 * the JSON shapes the app parses; follows, likes, logins, uploads and posts change what later
 * reads return. Every method locks the store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Store {

    public static final int EVENT_LIKE = 1;
    public static final int EVENT_FOLLOW = 2;

    private final String host;
    private final JsonObject seed;
    private final String appKey;

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> games = new LinkedHashMap<>();
    private final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    private final Map<Long, JsonObject> pictures = new LinkedHashMap<>();
    private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> sources = new LinkedHashMap<>();
    private final Map<String, Long> accounts = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Set<String> follows = new HashSet<>();
    private final Map<Long, Set<String>> likes = new HashMap<>();
    private final Map<Long, Set<Long>> gameFollows = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<JsonObject> pushTokens = new ArrayList<>();
    private final List<JsonArray> logs = new ArrayList<>();
    private long nextId = 100000;

    public static class StoredFile {
        public final String contentType;
        public final byte[] content;

        StoredFile(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = content;
        }
    }

    static class Upload {
        final String md5;
        final long size;
        final List<JsonObject> parts = new ArrayList<>();
        final Map<Long, byte[]> received = new HashMap<>();

        Upload(String md5, long size) {
            this.md5 = md5;
            this.size = size;
        }
    }

    static Store seeded(String host) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("backend/seed.json is not on the class path");
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            String json = new String(text.toByteArray(), StandardCharsets.UTF_8).replace("{host}", host);
            return new Store(host, new JsonParser().parse(json).getAsJsonObject());
        }
    }

    Store(String host, JsonObject seed) {
        this.host = host;
        this.seed = seed;
        this.appKey = Json.str(seed, "appKey");
        index(seed, "users", "uid", users);
        index(seed, "games", "gameId", games);
        index(seed, "videos", "postId", videos);
        index(seed, "pictures", "postId", pictures);
        index(seed, "categories", "id", categories);
        index(seed, "sources", "id", sources);
        for (JsonObject user : users.values()) {
            if (user.has("accounts")) {
                for (JsonElement account : user.getAsJsonArray("accounts")) {
                    JsonObject a = account.getAsJsonObject();
                    accounts.put(Json.str(a, "type") + ":" + Json.str(a, "token"), Json.num(user, "uid"));
                }
            }
        }
        for (JsonElement pair : list("follows")) {
            follows.add(pair.getAsJsonArray().get(0).getAsLong() + ">" + pair.getAsJsonArray().get(1).getAsLong());
        }
        for (JsonElement pair : list("likes")) {
            likesOf(pair.getAsJsonArray().get(1).getAsLong()).add("u" + pair.getAsJsonArray().get(0).getAsLong());
        }
        for (JsonElement pair : list("gameFollows")) {
            gameFollowsOf(pair.getAsJsonArray().get(0).getAsLong()).add(pair.getAsJsonArray().get(1).getAsLong());
        }
        for (JsonElement message : list("messages")) {
            messages.add(message.getAsJsonObject());
        }
    }

    private static void index(JsonObject seed, String name, String idKey, Map<Long, JsonObject> into) {
        if (seed.has(name)) {
            for (JsonElement item : seed.getAsJsonArray(name)) {
                into.put(Json.num(item.getAsJsonObject(), idKey), item.getAsJsonObject());
            }
        }
    }

    private JsonArray list(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private long newId() {
        return nextId++;
    }

    // ---- signing and sessions

    /**
     * The sign the app puts in common.sign: MD5 (hex) of the data's plain values plus the
     * caller, as key=value pairs in key order joined by '&', then "&key=" and the app key.
     */
    public synchronized String signOf(JsonObject data, JsonObject common) {
        Map<String, String> pairs = new TreeMap<>();
        if (data != null) {
            for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    pairs.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        pairs.put("caller", Json.str(common, "caller"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            text.append(pair.getKey()).append('=').append(pair.getValue() == null ? "" : pair.getValue()).append('&');
        }
        return md5(text.append("key=").append(appKey).toString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized Long userOfSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /**
     * Finds or makes the user of a third-party account and opens a session for it.
     */
    public synchronized JsonObject login(String type, String token) {
        Long uid = accounts.get(type + ":" + token);
        if (uid == null) {
            uid = newId();
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("nickname", type + " user " + uid);
            user.addProperty("avatarUrl", host + "/img/avatar_" + uid + ".png");
            users.put(uid, user);
            accounts.put(type + ":" + token, uid);
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, uid);
        JsonObject info = new JsonObject();
        info.addProperty("sessionId", sessionId);
        info.add("user", userInfo(uid, uid));
        return info;
    }

    public synchronized void logout(String sessionId) {
        sessions.remove(sessionId);
    }

    // ---- users and follows

    public synchronized boolean hasUser(long uid) {
        return users.containsKey(uid);
    }

    /**
     * -1 not followed, 1 followed, 2 following each other.
     */
    public synchronized int relation(Long viewer, long target) {
        if (viewer == null || !follows.contains(viewer + ">" + target)) {
            return -1;
        }
        return follows.contains(target + ">" + viewer) ? 2 : 1;
    }

    public synchronized JsonObject userInfo(long uid, Long viewer) {
        JsonObject user = users.get(uid);
        JsonObject info = new JsonObject();
        info.addProperty("uid", uid);
        info.addProperty("nickname", Json.str(user, "nickname"));
        info.addProperty("avatarUrl", Json.str(user, "avatarUrl"));
        info.addProperty("videoNum", postsOf(uid).size());
        info.addProperty("followNum", followingOf(uid).size());
        info.addProperty("fansNum", fansOf(uid).size());
        int likeNum = 0;
        for (JsonObject post : postsOf(uid)) {
            likeNum += likeCount(Json.num(post, "postId"));
        }
        info.addProperty("likeNum", likeNum);
        info.addProperty("followType", relation(viewer, uid));
        return info;
    }

    private List<Long> followingOf(long uid) {
        List<Long> result = new ArrayList<>();
        for (String follow : follows) {
            if (follow.startsWith(uid + ">")) {
                result.add(Long.parseLong(follow.substring(follow.indexOf('>') + 1)));
            }
        }
        return result;
    }

    private List<Long> fansOf(long uid) {
        List<Long> result = new ArrayList<>();
        for (String follow : follows) {
            if (follow.endsWith(">" + uid)) {
                result.add(Long.parseLong(follow.substring(0, follow.indexOf('>'))));
            }
        }
        return result;
    }

    /**
     * Followers (fans) or followed users of uid, as {user, isFriend} seen by the viewer.
     */
    public synchronized List<JsonObject> followList(long uid, boolean fans, Long viewer) {
        List<JsonObject> result = new ArrayList<>();
        for (long other : fans ? fansOf(uid) : followingOf(uid)) {
            JsonObject item = new JsonObject();
            item.add("user", userInfo(other, viewer));
            item.addProperty("isFriend", relation(uid, other) == 2 ? 1 : 0);
            result.add(item);
        }
        return result;
    }

    /**
     * status 1 follows, anything else unfollows; gives the new relation. A new follow tells the
     * followed user.
     */
    public synchronized int follow(long viewer, long target, long status) {
        if (status == 1) {
            if (follows.add(viewer + ">" + target)) {
                addEvent(target, viewer, EVENT_FOLLOW, 0);
            }
        } else {
            follows.remove(viewer + ">" + target);
        }
        return relation(viewer, target);
    }

    // ---- events

    private void addEvent(long owner, long actor, int type, long postId) {
        if (owner == actor) {
            return;
        }
        JsonObject actorUser = users.get(actor);
        JsonObject event = new JsonObject();
        event.addProperty("eventId", (int) newId());
        event.addProperty("eventType", type);
        event.addProperty("eventTime", System.currentTimeMillis());
        event.addProperty("status", 0);
        event.addProperty("isNotify", 1);
        event.addProperty("postId", postId);
        event.addProperty("postAuthorId", owner);
        event.addProperty("itemAuthorId", actor);
        event.addProperty("itemAuthorName", Json.str(actorUser, "nickname"));
        event.addProperty("itemAuthorAvatar", Json.str(actorUser, "avatarUrl"));
        events.add(0, event);
    }

    /**
     * Events of a user, newest first; what is read here no longer counts as unread.
     */
    public synchronized List<JsonObject> readEvents(long uid, int page, int size) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject event : events) {
            if (Json.num(event, "postAuthorId") == uid) {
                own.add(event);
            }
        }
        List<JsonObject> shown = Json.page(own, page, size);
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject event : shown) {
            copies.add(event.deepCopy());
            event.addProperty("status", 1);
        }
        return copies;
    }

    public synchronized JsonObject unreadCounts(long uid) {
        int follow = 0;
        int like = 0;
        for (JsonObject event : events) {
            if (Json.num(event, "postAuthorId") == uid && Json.num(event, "status") == 0) {
                if (Json.num(event, "eventType") == EVENT_FOLLOW) {
                    follow++;
                } else {
                    like++;
                }
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("followUnreadCount", follow);
        counts.addProperty("likeUnreadCount", like);
        return counts;
    }

    // ---- video posts and likes

    private Set<String> likesOf(long postId) {
        Set<String> set = likes.get(postId);
        if (set == null) {
            set = new HashSet<>();
            likes.put(postId, set);
        }
        return set;
    }

    private int likeCount(long postId) {
        JsonObject post = videos.get(postId);
        return (int) Json.num(post, "likeNum") + likesOf(postId).size();
    }

    public synchronized boolean hasPost(long postId) {
        return videos.containsKey(postId);
    }

    /**
     * A video post as the viewer sees it: its author, game, like count and follow state.
     */
    public synchronized JsonObject videoPost(long postId, Long viewer, String device) {
        JsonObject stored = videos.get(postId);
        JsonObject post = stored.deepCopy();
        long uid = Json.num(stored, "uid");
        JsonObject author = users.get(uid);
        post.addProperty("likeNum", likeCount(postId));
        post.addProperty("isLiked", likesOf(postId).contains(liker(viewer, device)) ? 1 : 0);
        post.addProperty("nickname", Json.str(author, "nickname"));
        post.addProperty("avatar", Json.str(author, "avatarUrl"));
        post.addProperty("userType", (int) Json.num(author, "userType"));
        post.addProperty("userVideoNum", postsOf(uid).size());
        post.addProperty("userFollowNum", fansOf(uid).size());
        post.addProperty("followType", relation(viewer, uid));
        JsonObject game = gameByPackage(Json.str(stored, "packageName"));
        if (game != null) {
            post.add("game", gameSummary(game));
        }
        return post;
    }

    public synchronized JsonArray videoPosts(List<Long> ids, Long viewer, String device) {
        JsonArray array = new JsonArray();
        for (long id : ids) {
            if (videos.containsKey(id)) {
                array.add(videoPost(id, viewer, device));
            }
        }
        return array;
    }

    private static String liker(Long viewer, String device) {
        return viewer != null ? "u" + viewer : "d" + device;
    }

    /**
     * status 1 likes, anything else takes the like back; a new like tells the author.
     */
    public synchronized JsonObject like(Long viewer, String device, long postId, long status) {
        Set<String> set = likesOf(postId);
        if (status == 1) {
            if (set.add(liker(viewer, device)) && viewer != null) {
                addEvent(Json.num(videos.get(postId), "uid"), viewer, EVENT_LIKE, postId);
            }
        } else {
            set.remove(liker(viewer, device));
        }
        JsonObject result = new JsonObject();
        result.addProperty("postId", postId);
        result.addProperty("likeNum", likeCount(postId));
        result.addProperty("isLiked", set.contains(liker(viewer, device)) ? 1 : 0);
        return result;
    }

    public synchronized JsonObject play(long postId, Long viewer, String device) {
        JsonObject stored = videos.get(postId);
        stored.addProperty("playNum", Json.num(stored, "playNum") + 1);
        return videoPost(postId, viewer, device);
    }

    private List<Long> newestFirst(Map<Long, JsonObject> posts, String key, String value) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (value == null || value.equals(Json.str(post, key))) {
                matching.add(post);
            }
        }
        matching.sort(Comparator.comparingLong((JsonObject p) -> Json.num(p, "publishTime")).reversed());
        List<Long> ids = new ArrayList<>();
        for (JsonObject post : matching) {
            ids.add(Json.num(post, "postId"));
        }
        return ids;
    }

    private List<JsonObject> postsOf(long uid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject post : videos.values()) {
            if (Json.num(post, "uid") == uid) {
                result.add(post);
            }
        }
        return result;
    }

    /**
     * Posts of a user, newest first.
     */
    public synchronized List<Long> postIdsOf(long uid) {
        return newestFirst(videos, "uid", String.valueOf(uid));
    }

    /**
     * Posts of a user, most liked first.
     */
    public synchronized List<Long> hottestPostIdsOf(long uid) {
        List<Long> ids = postIdsOf(uid);
        ids.sort(Comparator.comparingInt((Long id) -> likeCount(id)).reversed());
        return ids;
    }

    public synchronized List<Long> postIdsOfGame(String packageName) {
        return newestFirst(videos, "packageName", packageName);
    }

    public synchronized List<Long> dailyPostIds() {
        return Json.ids(seed, "daily");
    }

    /**
     * A new video post of a user from an uploaded video and cover.
     */
    public synchronized JsonObject createVideoPost(long uid, long videoId, long resId, String packageName,
                                                   String title, String summary, String color) {
        JsonObject post = new JsonObject();
        long postId = newId();
        post.addProperty("postId", postId);
        post.addProperty("videoId", videoId);
        post.addProperty("uid", uid);
        post.addProperty("packageName", packageName);
        post.addProperty("title", title);
        post.addProperty("summary", summary);
        post.addProperty("displayColor", color);
        post.addProperty("publishTime", System.currentTimeMillis());
        post.addProperty("coverPictureUrl", fileUrl("res", resId));
        post.addProperty("playUrl", fileUrl("video", videoId));
        StoredFile video = files.get(filePath("video", videoId));
        post.addProperty("videoSize", video == null ? 0 : video.content.length);
        videos.put(postId, post);
        return videoPost(postId, uid, null);
    }

    // ---- pictures

    public synchronized JsonObject picturePost(long postId) {
        JsonObject post = pictures.get(postId).deepCopy();
        JsonObject author = users.get(Json.num(post, "uid"));
        post.addProperty("nickname", Json.str(author, "nickname"));
        post.addProperty("avatar", Json.str(author, "avatarUrl"));
        return post;
    }

    public synchronized List<JsonObject> picturePostsOf(long uid) {
        List<JsonObject> result = new ArrayList<>();
        for (long id : newestFirst(pictures, "uid", String.valueOf(uid))) {
            result.add(picturePost(id));
        }
        return result;
    }

    public synchronized JsonObject createPicturePost(long uid, long resId, String title, String summary, String color) {
        JsonObject post = new JsonObject();
        long postId = newId();
        post.addProperty("postId", postId);
        post.addProperty("uid", uid);
        post.addProperty("title", title);
        post.addProperty("summary", summary);
        post.addProperty("displayColor", color);
        post.addProperty("publishTime", System.currentTimeMillis());
        post.addProperty("thumbUrl", fileUrl("res", resId));
        post.addProperty("origUrl", fileUrl("res", resId));
        pictures.put(postId, post);
        return picturePost(postId);
    }

    // ---- games

    private Set<Long> gameFollowsOf(long uid) {
        Set<Long> set = gameFollows.get(uid);
        if (set == null) {
            set = new HashSet<>();
            gameFollows.put(uid, set);
        }
        return set;
    }

    public synchronized JsonObject gameByPackage(String packageName) {
        for (JsonObject game : games.values()) {
            if (Json.str(game, "packageName") != null && Json.str(game, "packageName").equals(packageName)) {
                return game;
            }
        }
        return null;
    }

    private JsonObject gameSummary(JsonObject game) {
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"gameId", "packageName", "title", "iconUrl", "gpLink"}) {
            summary.add(key, game.get(key));
        }
        return summary;
    }

    /**
     * A game as the viewer sees it (status 1 when followed), with its newest videos if asked.
     */
    public synchronized JsonObject game(long gameId, Long viewer, int videoCount) {
        JsonObject stored = games.get(gameId);
        JsonObject game = stored.deepCopy();
        game.remove("selected");
        game.addProperty("status", viewer != null && gameFollowsOf(viewer).contains(gameId) ? 1 : 0);
        String packageName = Json.str(stored, "packageName");
        if (stored.has("bannerVideo") && videos.containsKey(Json.num(stored, "bannerVideo"))) {
            JsonObject banner = videos.get(Json.num(stored, "bannerVideo")).deepCopy();
            game.add("bannerVideo", banner);
            game.addProperty("hasBannerVideo", true);
        } else {
            game.remove("bannerVideo");
            game.addProperty("hasBannerVideo", false);
        }
        if (videoCount > 0) {
            game.add("videoPosts", videoPosts(Json.page(postIdsOfGame(packageName), 1, videoCount), viewer, null));
        }
        return game;
    }

    public synchronized JsonArray games(List<Long> ids, Long viewer, int videoCount) {
        JsonArray array = new JsonArray();
        for (long id : ids) {
            if (games.containsKey(id)) {
                array.add(game(id, viewer, videoCount));
            }
        }
        return array;
    }

    public synchronized List<Long> gameIds() {
        return new ArrayList<>(games.keySet());
    }

    /**
     * Games in the slide lists: all of them, or those marked selected.
     */
    public synchronized List<JsonObject> basicGames(String type) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject game : games.values()) {
            if ("selected".equals(type) && !(game.has("selected") && game.get("selected").getAsBoolean())) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.add("gameId", game.get("gameId"));
            info.add("packageName", game.get("packageName"));
            info.add("title", game.get("title"));
            info.add("imageUrl", game.get("bannerPictureUrl"));
            info.addProperty("hasBannerVideo", game.has("bannerVideo"));
            result.add(info);
        }
        return result;
    }

    public synchronized void setGameFollow(long uid, long gameId, boolean followed) {
        if (followed) {
            gameFollowsOf(uid).add(gameId);
        } else {
            gameFollowsOf(uid).remove(gameId);
        }
    }

    // ---- categories, sources, sections

    public synchronized JsonObject category(long id) {
        return categories.get(id);
    }

    public synchronized JsonObject source(long id) {
        return sources.get(id);
    }

    private JsonObject categoryInfo(long id) {
        JsonObject category = categories.get(id);
        JsonObject info = new JsonObject();
        info.add("id", category.get("id"));
        info.add("name", category.get("name"));
        info.add("imgUrl", category.get("imgUrl"));
        return info;
    }

    /**
     * The sections of a feed page ("home", "category"), their ids filled in with the items.
     */
    public synchronized List<JsonObject> sections(String name, Long viewer) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject all = seed.getAsJsonObject("sections");
        if (all == null || !all.has(name)) {
            return result;
        }
        for (JsonElement element : all.getAsJsonArray(name)) {
            result.add(resolve(element.getAsJsonObject(), viewer));
        }
        return result;
    }

    private JsonObject resolve(JsonObject section, Long viewer) {
        JsonObject item = section.deepCopy();
        if (section.has("videoPost")) {
            item.add("videoPost", videoPost(Json.num(section, "videoPost"), viewer, null));
        }
        if (section.has("videoPosts")) {
            item.add("videoPosts", videoPosts(Json.ids(section, "videoPosts"), viewer, null));
        }
        if (section.has("game")) {
            item.add("game", game(Json.num(section, "game"), viewer, 4));
        }
        for (String key : new String[]{"games", "followGames"}) {
            if (section.has(key)) {
                item.add(key, games(Json.ids(section, key), viewer, 0));
            }
        }
        if (section.has("picturePosts")) {
            JsonArray posts = new JsonArray();
            for (long id : Json.ids(section, "picturePosts")) {
                posts.add(picturePost(id));
            }
            item.add("picturePosts", posts);
        }
        if (section.has("gameCategories")) {
            JsonArray list = new JsonArray();
            for (long id : Json.ids(section, "gameCategories")) {
                list.add(categoryInfo(id));
            }
            item.add("gameCategories", list);
        }
        return item;
    }

    // ---- web pages

    /**
     * The web page of the given name ("pages" in the seed), or null.
     */
    public synchronized JsonObject page(String name) {
        for (JsonElement element : list("pages")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- search

    public synchronized JsonObject search(String key, Long viewer) {
        String needle = key == null ? "" : key.toLowerCase();
        List<Long> gameIds = new ArrayList<>();
        for (JsonObject game : games.values()) {
            if (contains(game, "title", needle)) {
                gameIds.add(Json.num(game, "gameId"));
            }
        }
        JsonArray userList = new JsonArray();
        for (JsonObject user : users.values()) {
            if (contains(user, "nickname", needle)) {
                userList.add(userInfo(Json.num(user, "uid"), viewer));
            }
        }
        List<Long> postIds = new ArrayList<>();
        for (long id : newestFirst(videos, null, null)) {
            JsonObject post = videos.get(id);
            if (contains(post, "title", needle) || contains(post, "summary", needle)) {
                postIds.add(id);
            }
        }
        JsonObject result = new JsonObject();
        result.add("games", games(gameIds, viewer, 0));
        result.add("users", userList);
        result.add("posts", videoPosts(postIds, viewer, null));
        return result;
    }

    private static boolean contains(JsonObject object, String key, String needle) {
        String value = Json.str(object, key);
        return value != null && value.toLowerCase().contains(needle);
    }

    // ---- labels, music, config, messages, push tokens, logs

    /**
     * Labels for every game plus those of the given package.
     */
    public synchronized List<JsonObject> labels(String packageName) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : list("labels")) {
            JsonObject label = element.getAsJsonObject();
            String owner = Json.str(label, "packageName");
            if (owner == null || owner.equals(packageName)) {
                JsonObject item = new JsonObject();
                item.add("id", label.get("id"));
                item.add("name", label.get("name"));
                result.add(item);
            }
        }
        return result;
    }

    public synchronized List<JsonObject> music() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : list("music")) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    public synchronized JsonObject config(JsonArray keys) {
        JsonObject config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        JsonObject result = new JsonObject();
        for (JsonElement key : keys) {
            if (config.has(key.getAsString())) {
                result.add(key.getAsString(), config.get(key.getAsString()));
            }
        }
        return result;
    }

    /**
     * Messages changed after the given time, and the newest change time (the given one when
     * nothing changed).
     */
    public synchronized JsonObject messagesSince(long updateTime) {
        JsonArray list = new JsonArray();
        long newest = updateTime;
        for (JsonObject message : messages) {
            long changed = Json.num(message, "updateTime");
            if (changed > updateTime) {
                list.add(message);
                newest = Math.max(newest, changed);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("updateTime", newest);
        result.add("msgList", list);
        return result;
    }

    public synchronized void addMessage(JsonObject message) {
        messages.add(message);
    }

    public synchronized void savePushToken(JsonObject registration) {
        pushTokens.add(registration);
    }

    public synchronized List<JsonObject> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized void addLogs(JsonArray rows) {
        logs.add(rows);
    }

    public synchronized List<JsonArray> logs() {
        return new ArrayList<>(logs);
    }

    // ---- files and uploads

    static String filePath(String kind, long id) {
        return "/files/" + kind + "/" + id;
    }

    private String fileUrl(String kind, long id) {
        return host + filePath(kind, id);
    }

    public synchronized StoredFile file(String path) {
        return files.get(path);
    }

    /**
     * The length in ms of the seeded video whose play URL ends with this path, or -1.
     */
    public synchronized long mediaDuration(String path) {
        for (JsonObject post : videos.values()) {
            String playUrl = Json.str(post, "playUrl");
            if (playUrl != null && playUrl.endsWith(path)) {
                return Json.num(post, "duration");
            }
        }
        return -1;
    }

    /**
     * Keeps an uploaded picture or cover and gives its resource id.
     */
    public synchronized long saveResource(String contentType, byte[] content) {
        long resId = newId();
        files.put(filePath("res", resId), new StoredFile(contentType, content));
        return resId;
    }

    /**
     * The parts a file of this size is sent in; parts already received keep status 1, so a
     * repeated request resumes the upload.
     */
    public synchronized List<JsonObject> startUpload(String md5, long size, int partSize) {
        Upload upload = uploads.get(md5);
        if (upload == null) {
            upload = new Upload(md5, size);
            int index = 0;
            for (long offset = 0; offset < size; offset += partSize) {
                JsonObject part = new JsonObject();
                part.addProperty("id", newId());
                part.addProperty("index", index);
                part.addProperty("name", md5 + "_" + index);
                part.addProperty("offset", offset);
                part.addProperty("size", Math.min(partSize, size - offset));
                part.addProperty("fileMd5", md5);
                part.addProperty("status", 0);
                upload.parts.add(part);
                index++;
            }
            uploads.put(md5, upload);
        }
        return upload.parts;
    }

    public synchronized boolean receivePart(String md5, long partId, byte[] content) {
        Upload upload = uploads.get(md5);
        if (upload == null) {
            return false;
        }
        for (JsonObject part : upload.parts) {
            if (Json.num(part, "id") == partId) {
                upload.received.put(partId, content);
                part.addProperty("status", 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the received parts in order; gives the video id, or -1 when a part is missing or the
     * joined bytes do not match the MD5.
     */
    public synchronized long merge(String md5) {
        Upload upload = uploads.get(md5);
        if (upload == null) {
            return -1;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (JsonObject part : upload.parts) {
            byte[] content = upload.received.get(Json.num(part, "id"));
            if (content == null) {
                return -1;
            }
            joined.write(content, 0, content.length);
        }
        byte[] bytes = joined.toByteArray();
        if (!md5(bytes).equalsIgnoreCase(md5)) {
            return -1;
        }
        long videoId = newId();
        files.put(filePath("video", videoId), new StoredFile("video/mp4", bytes));
        uploads.remove(md5);
        return videoId;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonPrimitive text(String value) {
        return new JsonPrimitive(value);
    }
}
