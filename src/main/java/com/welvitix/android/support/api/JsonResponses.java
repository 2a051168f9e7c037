/*
 * Turns a BaseResponse whose data field is a JsonObject into typed values through RxJava
 * ObservableTransformers, which callers apply with compose. Each transformer takes one member of
 * data, or the whole of data, and hands it to the JsonParser2 singleton for parsing. It then emits
 * the result or fails the stream. The list, object and data variants throw the shared
 * ApiException.NO_NETWORK when parsing yields null, so subscribers see that code for an absent or
 * unparseable payload. parseGames reshapes a "games" array into ListItem rows, and the layout
 * depends on the page number.
 */
package com.welvitix.android.support.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.support.http.exception.ApiException;

import io.reactivex.ObservableTransformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Transformers that turn a BaseResponse whose data is a JsonObject into typed values. Each one
 * parses on Schedulers.io() and delivers on AndroidSchedulers.mainThread(), so callers get results on that second
 * scheduler without setting threads themselves.
 */
public class JsonResponses
{

    /**
     * The key names a JSON array inside data. Here type must describe the whole array, for example
     * a TypeToken list type, because T is the parsed collection and not one element of it.
     */
    public static <T> ObservableTransformer<BaseResponse<JsonObject>, T> parseList(final String key, final Type type)
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(response ->
        {
            // Gson's getAsJsonArray yields null for a missing key and throws ClassCastException
            // when the member is not an array. An exception thrown inside map reaches subscribers
            // through onError.
            JsonArray jsonArray = response.data.getAsJsonArray(key);
            T list = JsonParser2.getInstance().fromJson(jsonArray, type);
            // A null result becomes the shared NO_NETWORK instance, the same object every time, so
            // callers can detect it with ApiException.isNoNetwork.
            if (list == null)
            {
                throw ApiException.NO_NETWORK;
            }
            return list;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Follows the same flow as parseList, but for a nested object read with a plain Class. It
     * therefore suits only non-generic targets.
     */
    public static <T> ObservableTransformer<BaseResponse<JsonObject>, T> parseObject(final String key, final Class<T> clazz)
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(jsonObjectBaseResponse ->
        {
            JsonObject jsonObject = jsonObjectBaseResponse.data.getAsJsonObject(key);
            T t = JsonParser2.getInstance().fromJson(jsonObject, clazz);
            if (t == null)
            {
                throw ApiException.NO_NETWORK;
            }
            return t;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Parses all of data rather than one member of it, and type may be generic here.
     */
    public static <T> ObservableTransformer<BaseResponse<JsonObject>, T> parseData(final Type type)
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(jsonObjectBaseResponse ->
        {
            JsonObject jsonObject = jsonObjectBaseResponse.data;
            T t = JsonParser2.getInstance().fromJson(jsonObject, type);
            if (t == null)
            {
                throw ApiException.NO_NETWORK;
            }
            return t;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * Unlike the parse methods above, this one has no null check: whatever parseListItems returns
     * for the "sections" array is emitted as is, with no fallback to NO_NETWORK.
     */
    public static ObservableTransformer<BaseResponse<JsonObject>, List<ListItem>> parseSections()
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(jsonObjectBaseResponse ->
        {
            JsonArray jsonArray = jsonObjectBaseResponse.data.getAsJsonArray("sections");
            List<ListItem> listItems = JsonParser2.getInstance().parseListItems(jsonArray);
            return listItems;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Emits followType from data as an int, or -1 when data has no such key. A value that is
     * present but not numeric makes getAsInt throw, and the stream then errors.
     */
    public static <T> ObservableTransformer<BaseResponse<JsonObject>, Integer> getFollowType()
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(jsonObjectBaseResponse ->
        {
            JsonObject data = jsonObjectBaseResponse.data;
            if (data.has("followType"))
                return data.get("followType").getAsInt();
            else
                return -1;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Only a page value of exactly 1 triggers the grouped first row. Any other value, including 0,
     * turns every game into a single -7 item.
     */
    public static ObservableTransformer<BaseResponse<JsonObject>, List<ListItem>> parseGames(final int page)
    {
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response ->
                {
                    List<ListItem> list = new ArrayList<ListItem>();
                    // A missing "games" key gives null here, and the method then emits an empty
                    // list rather than an error.
                    JsonArray jsonArray = response.data.getAsJsonArray("games");

                    if (jsonArray != null)
                    {
                        // The anonymous TypeToken subclass keeps the generic List<Game> type
                        // available at runtime, so Gson builds Game objects instead of maps.
                        List<Game> games = JsonParser2.getInstance().fromJson(jsonArray, new TypeToken<List<Game>>()
                        {
                        }.getType());
                        if (games != null)
                        {
                            // On page 1 with more than three games, the first three go together
                            // into one item of type -8 and the rest become single items of type
                            // -7. For example, 5 games give 1 grouped item and 2 single items.
                            // On page 1 with three or fewer games, the list comes back empty.
                            if (1 == page)
                            {
                                if (games.size() > 3)
                                {
                                    List<Game> bg = new ArrayList<>();
                                    ListItem listItem = new ListItem();
                                    // Removing index 0 three times takes the first three games in
                                    // order and shortens the list. The loop below therefore starts
                                    // at what was the fourth game.
                                    bg.add(games.remove(0));
                                    bg.add(games.remove(0));
                                    bg.add(games.remove(0));
                                    listItem.data = bg;
                                    listItem.type = -8;
                                    list.add(listItem);

                                    for (int i = 0; i < games.size(); i++)
                                    {
                                        ListItem li = new ListItem();
                                        li.data = games.get(i);
                                        li.type = -7;
                                        list.add(li);
                                    }
                                }
                            } else
                            {
                                for (int i = 0; i < games.size(); i++)
                                {
                                    ListItem listItem = new ListItem();
                                    listItem.data = games.get(i);
                                    listItem.type = -7;
                                    list.add(listItem);
                                }
                            }
                        }
                    }
                    return list;
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
