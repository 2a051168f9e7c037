/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the app's API host, the
 * share-link host and the log host, answered from the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.ApiRequest;
import backend.BackendServer.Reply;

final class AppApi {

    static final int PAGE_SIZE = 10;

    private AppApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        // session
        server.api("/loginWithThirdPartyAccount", r -> store.login(r.str("type"), r.str("token")));
        server.api("/logout", r -> {
            r.requireUser();
            store.logout(Json.str(r.common, "sessionId"));
            return null;
        });

        // feeds
        server.api("/page/home", r -> sections(store.sections("home", r.user()), r.page()));
        server.api("/v2/page/category", r -> sections(store.sections("category", r.user()), r.page()));
        server.api("/page/dailyList", r -> Json.of("dailyList",
                store.videoPosts(Json.page(store.dailyPostIds(), r.page(), PAGE_SIZE), r.user(), device(r))));
        server.api("/search", r -> {
            JsonObject result = store.search(r.str("searchKey"), r.user());
            result.add("posts", page(result.getAsJsonArray("posts"), r.page()));
            return result;
        });

        // games
        server.api("/slide/games", r -> Json.of("games", Json.array(Json.page(store.basicGames(r.str("type")), r.page(), PAGE_SIZE))));
        server.api("/slide/gameVideos", r -> Json.of("posts",
                store.videoPosts(Json.page(store.postIdsOfGame(r.str("packageName")), r.page(), PAGE_SIZE), r.user(), device(r))));
        server.api("/category/gameList", r -> {
            JsonObject category = found(store.category(r.num("categoryId", 0)));
            JsonObject specials = new JsonObject();
            specials.addProperty("sourceType", 0);
            specials.add("title", category.get("name"));
            specials.add("imgUrl", category.get("imgUrl"));
            specials.add("games", store.games(Json.page(Json.ids(category, "games"), r.page(), PAGE_SIZE), r.user(), 0));
            return specials;
        });
        server.api("/source/gameList", r -> {
            JsonObject source = found(store.source(r.num("sourceId", 0)));
            JsonObject specials = new JsonObject();
            specials.add("sourceType", source.get("sourceType"));
            specials.add("title", source.get("title"));
            specials.add("imgUrl", source.get("imgUrl"));
            specials.add("games", store.games(Json.page(Json.ids(source, "games"), r.page(), PAGE_SIZE), r.user(), 0));
            return specials;
        });
        server.api("/source/topGameList", r -> {
            JsonObject source = found(store.source(r.num("sourceId", 0)));
            return Json.of("games", store.games(Json.page(Json.ids(source, "games"), r.page(), PAGE_SIZE), r.user(), 0));
        });
        server.api("/source/videoList", r -> {
            JsonObject source = found(store.source(r.num("sourceId", 0)));
            JsonObject specials = new JsonObject();
            specials.add("sourceType", source.get("sourceType"));
            specials.add("title", source.get("title"));
            specials.add("imgUrl", source.get("imgUrl"));
            if (source.has("uid") && store.hasUser(Json.num(source, "uid"))) {
                JsonObject owner = store.userInfo(Json.num(source, "uid"), r.user());
                specials.add("uid", owner.get("uid"));
                specials.add("nickname", owner.get("nickname"));
                specials.add("avatar", owner.get("avatarUrl"));
            }
            specials.add("posts", store.videoPosts(Json.page(Json.ids(source, "videoPosts"), r.page(), PAGE_SIZE), r.user(), device(r)));
            return specials;
        });
        server.api("/v2/game/home", r -> {
            JsonObject game = found(store.gameByPackage(r.str("packageName")));
            List<JsonObject> items = new ArrayList<>();
            if (r.page() == 1) {
                JsonObject head = new JsonObject();
                head.addProperty("type", 17);
                head.add("game", store.game(Json.num(game, "gameId"), r.user(), 0));
                items.add(head);
            }
            for (long postId : Json.page(store.postIdsOfGame(Json.str(game, "packageName")), r.page(), PAGE_SIZE)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", 2);
                item.addProperty("style", 1);
                item.add("videoPost", store.videoPost(postId, r.user(), device(r)));
                items.add(item);
            }
            return Json.of("sections", Json.array(items));
        });
        server.api("/game/followList", r -> Json.of("followGames",
                store.games(Json.page(store.gameIds(), r.page(), PAGE_SIZE), r.user(), 0)));
        server.api("/game/doFollow", r -> {
            long uid = r.requireUser();
            JsonElement followStatus = r.data == null ? null : r.data.get("followStatus");
            if (followStatus != null && followStatus.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : followStatus.getAsJsonObject().entrySet()) {
                    store.setGameFollow(uid, Long.parseLong(entry.getKey()), entry.getValue().getAsInt() == 1);
                }
            }
            return null;
        });

        // videos and pictures
        server.api("/video/detail", r -> Json.of("videoPost", store.play(post(store, r), r.user(), device(r))));
        server.api("/video/dailyDetail", r -> Json.of("videoPost", store.play(post(store, r), r.user(), device(r))));
        server.api("/post/like", r -> store.like(r.user(), device(r), post(store, r), r.num("status", 0)));
        server.api("/post/create", r -> Json.of("videoPost", store.createVideoPost(r.requireUser(), r.num("videoId", 0),
                r.num("resId", 0), r.str("packageName"), r.str("title"), r.str("summary"), r.str("mainColor"))));
        server.api("/post/picture", r -> Json.of("picturePost", store.createPicturePost(r.requireUser(),
                r.num("resId", 0), r.str("title"), r.str("summary"), r.str("mainColor"))));
        server.api("/user/picturePosts", r -> Json.of("picturePosts",
                Json.array(Json.page(store.picturePostsOf(r.uidOrSelf()), r.page(), PAGE_SIZE))));
        server.api("/post/listBgMusic", r -> Json.of("musicList", Json.array(Json.page(store.music(), r.page(), PAGE_SIZE))));
        server.api("/label/list", r -> Json.of("labels", Json.array(Json.page(store.labels(r.str("packageName")), r.page(), PAGE_SIZE))));

        // users
        server.api("/user/getUserInfo", r -> {
            long uid = user(store, r.uidOrSelf());
            JsonObject result = Json.of("user", store.userInfo(uid, r.user()));
            result.add("posts", store.videoPosts(Json.page(store.hottestPostIdsOf(uid), r.page(), PAGE_SIZE), r.user(), device(r)));
            return result;
        });
        server.api("/user/posts", r -> Json.of("posts",
                store.videoPosts(Json.page(store.postIdsOf(user(store, r.uidOrSelf())), r.page(), PAGE_SIZE), r.user(), device(r))));
        server.api("/user/fans", r -> Json.of("fansList",
                Json.array(Json.page(store.followList(user(store, r.uidOrSelf()), true, r.user()), r.page(), PAGE_SIZE))));
        server.api("/user/following", r -> Json.of("followList",
                Json.array(Json.page(store.followList(user(store, r.uidOrSelf()), false, r.user()), r.page(), PAGE_SIZE))));
        server.api("/user/follow", r -> {
            long viewer = r.requireUser();
            JsonObject result = new JsonObject();
            result.addProperty("followType", store.follow(viewer, user(store, r.num("targetUid", 0)), r.num("status", 0)));
            return result;
        });
        server.api("/event/unread", r -> store.unreadCounts(r.requireUser()));
        server.api("/event/list", r -> Json.of("eventList", Json.array(store.readEvents(r.requireUser(), r.page(), PAGE_SIZE))));

        // configuration and push messages
        server.api("/config", r -> store.config(r.data != null && r.data.has("keys") ? r.data.getAsJsonArray("keys") : new JsonArray()));
        server.api("/msg/saveUser", r -> {
            JsonObject registration = new JsonObject();
            registration.addProperty("senderId", r.str("senderId"));
            registration.addProperty("regId", r.str("regId"));
            registration.addProperty("uid", r.user());
            store.savePushToken(registration);
            return null;
        });
        server.api("/msg/get", r -> store.messagesSince(r.num("updateTime", 0)));

        // share-link host: code 0 on success, no signed envelope
        server.handle("GET", "/media/share", r -> {
            JsonObject reply = new JsonObject();
            String videoId = r.query.get("videoId");
            if (videoId == null || videoId.isEmpty() || r.query.get("videoUrl") == null) {
                reply.addProperty("code", 40000);
                reply.addProperty("msg", "videoId and videoUrl are required");
                return Reply.json(reply);
            }
            JsonObject urls = new JsonObject();
            for (String site : new String[]{"line", "facebook", "twitter", "whatsapp", "messenger"}) {
                urls.addProperty(site, server.url() + "/v/" + videoId + "?from=" + site);
            }
            JsonObject info = new JsonObject();
            info.addProperty("title", r.query.get("videoName"));
            info.add("shareUrls", urls);
            String appName = r.query.get("appName");
            info.addProperty("hashTag", appName == null || appName.isEmpty() ? "" : "#" + appName.replace(" ", ""));
            info.addProperty("smallImg", r.query.get("imgUrl"));
            info.addProperty("bigImg", r.query.get("imgUrl"));
            info.addProperty("shareDescription", r.query.get("videoDescription"));
            info.addProperty("shareLinkDescription", r.query.get("videoName"));
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", info);
            return Reply.json(reply);
        });

        // log host: a JSON array of encrypted stat rows
        server.handle("POST", "/log/upload", r -> {
            JsonObject reply = new JsonObject();
            try {
                store.addLogs(new JsonParser().parse(r.text()).getAsJsonArray());
                reply.addProperty("code", BackendServer.CODE_OK);
            } catch (RuntimeException e) {
                reply.addProperty("code", 40000);
                reply.addProperty("msg", "expected a JSON array");
            }
            return Reply.json(reply);
        });
    }

    private static JsonObject sections(List<JsonObject> sections, int page) {
        return Json.of("sections", Json.array(Json.page(sections, page, PAGE_SIZE)));
    }

    private static JsonArray page(JsonArray items, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement item : items) {
            list.add(item);
        }
        return Json.array(Json.page(list, page, PAGE_SIZE));
    }

    private static String device(ApiRequest r) {
        return Json.str(r.common, "utd");
    }

    private static long post(Store store, ApiRequest r) throws ApiError {
        long postId = r.num("postId", 0);
        if (!store.hasPost(postId)) {
            throw new ApiError(BackendServer.CODE_NOT_FOUND, "no such post");
        }
        return postId;
    }

    private static long user(Store store, long uid) throws ApiError {
        if (!store.hasUser(uid)) {
            throw new ApiError(BackendServer.CODE_NOT_FOUND, "no such user");
        }
        return uid;
    }

    private static JsonObject found(JsonObject item) throws ApiError {
        if (item == null) {
            throw new ApiError(BackendServer.CODE_NOT_FOUND, "not found");
        }
        return item;
    }
}
