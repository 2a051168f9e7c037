/*
 * Holds shared wiring for game-group rows and exposes it as protected helpers; it is not an item
 * descriptor itself. bindGameTag stores the list item and row position as tags on the rv_game
 * view. bindMoreButton's click handler and trackGameClick read those tags back to build tracking
 * parameters before the GameClickCallback is called or the params are attached. The section value
 * is source plus sectionSuffix, and subclasses can reassign the suffix.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;

public class GameGroupBinder {
    protected String source;
    /**
     * Appended to source to form the section value in the instance tracking maps built here.
     */
    protected String sectionSuffix = "_game_group";
    protected GameClickCallback listener;

    public GameGroupBinder(String source, GameClickCallback listener) {
        this.source = source;
        this.listener = listener;
    }

    public interface GameClickCallback {
        void onMoreClick(View view, String linkTo);

        void onGameClick(View view, Game data);
    }

    protected void bindMoreButton(RecyclerBinder.BinderHolder binderHolder) {
        // The listener is checked once, at view setup; with no listener, the more button gets no
        // click handler here.
        if (listener != null) {
            binderHolder.findView(R.id.item_more).setOnClickListener((v) -> {
                String url = (String) v.getTag(R.id.item_more_link);
                // An empty or missing link makes the click do nothing. Tracking params are
                // attached only if bindGameTag has already tagged rv_game, but the callback fires
                // either way.
                if (!TextUtils.isEmpty(url)) {
                    Object listItem = binderHolder.findView(R.id.rv_game).getTag(R.id.list_item_data);
                    Object binderPos = binderHolder.findView(R.id.rv_game).getTag(R.id.list_item_pos);
                    if (listItem != null && binderPos != null) {
                        StatTags.setParamsTag(v, buildGameTrackingParams((ListItem) listItem, (int) binderPos));
                    }
                    listener.onMoreClick(v, url);
                }
            });
        }
    }

    protected void bindMoreItem(ListItem data, RecyclerBinder.DataHolder dataHolder) {
        // Names the more button for stats, then lets ListItemViews fill it from the item.
        StatTags.setPageName(dataHolder.findView(R.id.item_more), "item_more");
        ListItemViews.bindMoreButton(data, dataHolder);
    }

    protected void bindGameTag(RecyclerBinder.DataHolder dataHolder, ListItem data, int binderPos) {
        // These two tags are where click tracking finds the row position and item, so this must
        // run on each data bind before any click.
        dataHolder.findView(R.id.rv_game).setTag(R.id.list_item_pos, binderPos);
        dataHolder.findView(R.id.rv_game).setTag(R.id.list_item_data, data);
    }

    protected void trackGameClick(View binderView, View gameItemView, Game gameData, int dataPos) {
        // binderView must be the view tagged by bindGameTag, because the int cast needs the
        // list_item_pos tag to be present.
        Object listItem = binderView.getTag(R.id.list_item_data);
        Object binderPos = binderView.getTag(R.id.list_item_pos);
        StatTags.setParamsTag(gameItemView, buildGameItemTrackingParams((ListItem) listItem, (int) binderPos, gameData, dataPos));
    }

    protected HashMap<String, String> buildGameTrackingParams(ListItem<Game> listDataList, int binderPos) {
        HashMap<String, String> params = new HashMap<>();
        String section = source;
        params.put("ac_sub_ct", section);
        params.put("section", section + sectionSuffix);

        params.put("pos", String.valueOf(binderPos));
        if (listDataList != null) params.put("title", Uri.encode(listDataList.title));

        return params;
    }

    protected HashMap<String, String> buildGameItemTrackingParams(ListItem listData, int binderPos, Game gameData, int dataPos) {
        HashMap<String, String> params = new HashMap<>();
        String section = source;
        params.put("ac_sub_ct", section);
        params.put("section", section + sectionSuffix);

        params.put("pos", String.valueOf(binderPos));
        if (listData != null) params.put("title", Uri.encode(listData.title));

        params.put("game_id", String.valueOf(gameData.gameId));
        params.put("package_name", gameData.packageName);
        params.put("sub_pos", String.valueOf(dataPos));
        return params;
    }

    /**
     * Builds the same map as buildGameItemTrackingParams but takes source and suffix as arguments,
     * holds Object values and needs no instance. Example: source "home", suffix "_game_group", pos
     * 2, sub_pos 0 gives section "home_game_group", pos "2", sub_pos "0".
     */
    public static HashMap<String, Object> buildGameParamsStatic(
        String source, String mSectionSuffix,
        ListItem listData, int binderPos, Game gameData, int dataPos) {
        HashMap<String, Object> params = new HashMap<>();
        String section = source;
        params.put("ac_sub_ct", section);
        params.put("section", section + mSectionSuffix);

        params.put("pos", String.valueOf(binderPos));
        if (listData != null) params.put("title", Uri.encode(listData.title));

        params.put("game_id", String.valueOf(gameData.gameId));
        params.put("package_name", gameData.packageName);
        params.put("sub_pos", String.valueOf(dataPos));
        return params;
    }
}
