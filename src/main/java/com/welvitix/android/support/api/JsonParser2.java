/*
 * Holds one shared Gson behind a lazily created singleton and uses it to decode server JSON into
 * app models. parseListItems walks an array of feed entries. It first decodes each entry whole
 * into a ListItem, then uses the entry's numeric type to choose which field holds the payload and
 * which model it is decoded into for listItem.data. Entries whose type matches no branch are
 * dropped, so the output can be shorter than the input. The fromJson and toJson helpers expose the
 * same Gson to other code, such as ApiService2.fetchUpdates.
 */
package com.welvitix.android.support.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.module.community.pojo.Banner;
import com.welvitix.android.module.community.pojo.GameCategory;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.release.bean.PicturePost;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonParser2 {
  private Gson gson;
  private static JsonParser2 instance;

  /**
   * Double-checked lazy creation. The unsynchronized test avoids locking once the instance exists.
   * The second test inside the lock stops two threads that both saw null from each building one.
   */
  public static JsonParser2 getInstance() {
    if (instance == null) {
      synchronized (JsonParser2.class) {
        if (instance == null) {
          instance = new JsonParser2();
        }
      }
    }
    return instance;
  }

  private JsonParser2() {
    gson = new Gson();
  }

  /**
   * A null array yields an empty list, never null. Each element must be a JSON object with a
   * numeric type field, and the field read by its branch must be present.
   */
  public List<ListItem> parseListItems(JsonArray posts) {
    List<ListItem> listItems = new ArrayList<ListItem>();
    if (posts != null) {
      int len = posts.size();

      for (int i = 0; i < len; ++i) {
        JsonObject postItem = posts.get(i).getAsJsonObject();
        if (postItem != null) {
          int itemType = postItem.get("type").getAsInt();

          ListItem listItem = gson.fromJson(postItem, ListItem.class);
          // Types 1, 2, 5, 7 and 15 share this branch, and each reads a single VideoPost from
          // videoPost.
          if (isVideoType(itemType)) {
            JsonObject postJson = postItem.get("videoPost").getAsJsonObject();
            listItem.data = gson.fromJson(postJson, VideoPost.class);

            listItems.add(listItem);
          }
          else if (3 == itemType) {
            JsonObject gameJson = postItem.get("game").getAsJsonObject();

            listItem.data = gson.fromJson(gameJson, Game.class);
            listItems.add(listItem);
          } else if (4 == itemType) {
            JsonArray gamesJson = postItem.get("followGames").getAsJsonArray();

            // The TypeToken subclass keeps the List<Game> element type at runtime. With a raw
            // List.class, Gson would produce a list of maps instead of Game objects.
            listItem.data = gson.fromJson(gamesJson, new TypeToken<List<Game>>(){}.getType());
            listItems.add(listItem);
          }
          else if (6 == itemType) {
            JsonArray gamesJson = postItem.get("games").getAsJsonArray();

            listItem.data = gson.fromJson(gamesJson,new TypeToken<List<Game>>(){}.getType());
            listItems.add(listItem);
          }
          else if (8 == itemType) {
            JsonObject bannerJson = postItem.get("banner").getAsJsonObject();

            listItem.data = gson.fromJson(bannerJson, Banner.class);
            listItems.add(listItem);
          }
          else if (9 == itemType) {
            JsonArray videosJson = postItem.get("videoPosts").getAsJsonArray();

            listItem.data = gson.fromJson(videosJson, new TypeToken<List<VideoPost>>(){}.getType());
            listItems.add(listItem);
          }
          else if (10 == itemType) {
            JsonArray videosJson = postItem.get("picturePosts").getAsJsonArray();

            listItem.data = gson.fromJson(videosJson, new TypeToken<List<PicturePost>>(){}.getType());
            listItems.add(listItem);
          }
          else if (14 == itemType) {
            // Type 14 is the only branch that checks for its field first. With no games field, the
            // entry is dropped instead of throwing.
            JsonElement gamesField = postItem.get("games");
            if (gamesField != null) {
              JsonArray gamesJson = gamesField.getAsJsonArray();
              if (gamesJson != null) {
                listItem.data = gson.fromJson(gamesJson, new TypeToken<List<Game>>(){}.getType());
                listItems.add(listItem);
              }
            }
          }
          else if (12 == itemType) {
            JsonArray bannersJson = postItem.get("banners").getAsJsonArray();

            listItem.data = gson.fromJson(bannersJson, new TypeToken<List<Banner>>(){}.getType());
            listItems.add(listItem);
          }
          else if (13 == itemType) {
            JsonArray videosJson = postItem.get("videoPosts").getAsJsonArray();

            listItem.data = gson.fromJson(videosJson, new TypeToken<List<VideoPost>>(){}.getType());
            listItems.add(listItem);
          }
          else if (17 == itemType) {
            // Type 17 is decoded the same way as type 3, as one Game from the game field.
            JsonObject gameJson = postItem.get("game").getAsJsonObject();

            listItem.data = gson.fromJson(gameJson, Game.class);
            listItems.add(listItem);
          }
          else if (16 == itemType) {
            JsonArray categoriesJson = postItem.get("gameCategories").getAsJsonArray();

            listItem.data = gson.fromJson(categoriesJson, new TypeToken<List<GameCategory>>(){}.getType());
            listItems.add(listItem);
          }
        }
      }
    }
    return listItems;
  }

  /**
   * Membership test for the types whose payload is one VideoPost. It runs before any numbered
   * branch, so a type added here is routed to the videoPost branch even if it also has its own
   * branch below.
   */
  private boolean isVideoType(int itemType) {
    return
        5 == itemType ||
        2 == itemType ||
        1 == itemType ||
        7 == itemType ||
        15 == itemType;
  }

  /**
   * Use the Type overload for generic targets built with TypeToken. The Class overload below
   * returns T directly for plain classes.
   */
  public <T> T fromJson(JsonElement json, Type classOfT) {
    return gson.fromJson(json, classOfT);
  }

  public <T> T fromJson(JsonElement json, Class<T> classOfT) { return gson.fromJson(json, classOfT); }

  public <T> T fromJson(String json, Type classOfT) {
    return gson.fromJson(json, classOfT);
  }

  public String toJson(Object obj) {
    return gson.toJson(obj);
  }
}
