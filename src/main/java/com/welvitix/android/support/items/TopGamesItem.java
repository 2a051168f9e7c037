/*
 * Shows the first three games of a ListItem of type -8 as ranked cards. Each card has an icon,
 * title, file size and a download button. The data binder puts each Game on its card background as
 * a plain tag. The click listeners set up in the view binder read that tag back, so a click always
 * acts on the game currently bound. Both clicks and download buttons carry the same stat map,
 * built from the section name, the game, its rank (1 to 3), and a special title and id read from
 * tags on viewId. Clicks are passed to the optional GameClickListener.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;
import java.util.List;

public class TopGamesItem implements RecyclerBinder.ItemDescriptor<ListItem> {

    /**
     * Used as ac_sub_ct and, with "_item" appended, as the section in every stat map.
     */
    private String sectionName;
    private GameClickListener listener;

    public interface GameClickListener {
        void onGameClick(Game game);
    }

    public TopGamesItem(String sectionName, GameClickListener listener) {
        this.listener = listener;
        this.sectionName = sectionName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_top_game_head;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        // The three card listeners differ only in the background view and the rank they report: 1,
        // 2 or 3.
        return (viewId, holder) -> {
            reportExposure(holder);
            holder.setImageOptions(R.id.iv_second_icon, ImageOptions.appIconOptions((ImageView) holder.getView(R.id.iv_second_icon)));
            holder.setImageOptions(R.id.iv_first_icon, ImageOptions.appIconOptions((ImageView) holder.getView(R.id.iv_first_icon)));
            holder.setImageOptions(R.id.iv_third_icon, ImageOptions.appIconOptions((ImageView) holder.getView(R.id.iv_third_icon)));
            holder.getView(R.id.rl_first_bg).setOnClickListener(view -> {
                // The tag is the Game stored by the data binder. A card that has not been bound
                // yet has no tag, and a click on it does nothing.
                Game game = (Game) view.getTag();
                if (game != null) {
                    // The special title and id come from tags on viewId, not from the game itself.
                    HashMap<String, Object> map = buildStatMap((String) viewId.getTag(R.id.special_title), (int) viewId.getTag(R.id.special_id), game, 1);
                    StatTags.setParamsTag(view, map);
                    notifyGameClick(game);
                }
            });
            holder.getView(R.id.rl_second_bg).setOnClickListener(view -> {
                Game game = (Game) view.getTag();
                if (game != null) {
                    HashMap<String, Object> map = buildStatMap((String) viewId.getTag(R.id.special_title), (int) viewId.getTag(R.id.special_id), game, 2);
                    StatTags.setParamsTag(view, map);
                    notifyGameClick(game);
                }
            });
            holder.getView(R.id.rl_third_bg).setOnClickListener(view -> {
                Game game = (Game) view.getTag();
                if (game != null) {
                    HashMap<String, Object> map = buildStatMap((String) viewId.getTag(R.id.special_title), (int) viewId.getTag(R.id.special_id), game, 3);
                    StatTags.setParamsTag(view, map);
                    notifyGameClick(game);
                }
            });
        };
    }

    /**
     * Lets the item work without a listener: the stat tag is still set, but nobody is notified.
     */
    private void notifyGameClick(Game game) {
        if (listener != null) {
            listener.onGameClick(game);
        }
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
        return (viewId, holder, item, position) -> {
            // item.data is treated as a List<Game>. The cast is unchecked, so an element of
            // another type would only fail when it is read.
            if (item != null && item.data != null) {
                List<Game> gameList = (List<Game>) item.data;
                // Binding happens only with at least three games. Games after the third are
                // ignored, and lists of zero to two games bind nothing.
                if (gameList != null && gameList.size() > 2) {
                    holder.bind(R.id.iv_first_icon, gameList.get(0).iconUrl);
                    holder.bind(R.id.iv_second_icon, gameList.get(1).iconUrl);
                    holder.bind(R.id.iv_third_icon, gameList.get(2).iconUrl);
                    holder.bind(R.id.tv_first_game_name, gameList.get(0).title);
                    holder.bind(R.id.tv_second_game_name, gameList.get(1).title);
                    holder.bind(R.id.tv_third_game_name, gameList.get(2).title);
                    // Formatter.formatFileSize turns a byte count into locale-formatted text. For
                    // example, 1500000 bytes is shown as roughly 1.5 MB.
                    holder.bind(R.id.tv_first_game_size, Formatter.formatFileSize(holder.getItemView().getContext(), gameList.get(0).size));
                    holder.bind(R.id.tv_second_game_size, Formatter.formatFileSize(holder.getItemView().getContext(), gameList.get(1).size));
                    holder.bind(R.id.tv_third_game_size, Formatter.formatFileSize(holder.getItemView().getContext(), gameList.get(2).size));
                    DownloadButton downloadButton = (DownloadButton) holder.getView(R.id.btn_first_play);
                    downloadButton.setGame(gameList.get(0));
                    DownloadButton downloadButton2 = (DownloadButton) holder.getView(R.id.btn_second_play);
                    downloadButton2.setGame(gameList.get(1));
                    DownloadButton downloadButton3 = (DownloadButton) holder.getView(R.id.btn_third_play);
                    downloadButton3.setGame(gameList.get(2));
                    // These tags are what the card click listeners read, so they must match the
                    // games bound above.
                    holder.getView(R.id.rl_first_bg).setTag(gameList.get(0));
                    holder.getView(R.id.rl_second_bg).setTag(gameList.get(1));
                    holder.getView(R.id.rl_third_bg).setTag(gameList.get(2));
                    String specialTitle = (String) viewId.getTag(R.id.special_title);
                    int specialId = (int) viewId.getTag(R.id.special_id);
                    // The download buttons get the same stat map a card click would produce, so
                    // both report the same rank and game.
                    downloadButton.setStatMap(buildStatMap(specialTitle, specialId, gameList.get(0), 1));
                    downloadButton2.setStatMap(buildStatMap(specialTitle, specialId, gameList.get(1), 2));
                    downloadButton3.setStatMap(buildStatMap(specialTitle, specialId, gameList.get(2), 3));
                }
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
        // Claims only list items whose type is -8.
        return item -> -8 == item.type;
    }

    /**
     * Gives each of the three card backgrounds the stat page name "item".
     */
    private void reportExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.getView(R.id.rl_first_bg), "item");
        StatTags.setPageName(holder.getView(R.id.rl_second_bg), "item");
        StatTags.setPageName(holder.getView(R.id.rl_third_bg), "item");
    }

    /**
     * For example, sectionName "home", rank 2 and gameId 77 give ac_sub_ct=home,
     * section=home_item, rank=2, game_id="77". The special_title entry is URL-encoded after string
     * concatenation, so a null title becomes the text "null".
     */
    private HashMap<String, Object> buildStatMap(String title, int id, Game game, int rank) {
        final HashMap<String, Object> map = new HashMap<>();
        final String tag = sectionName;
        map.put("ac_sub_ct", tag);
        map.put("section", tag + "_item");
        map.put("package_name", game.packageName);
        map.put("rank", rank);
        map.put("game_id", String.valueOf(game.gameId));
        map.put("special_title", Uri.encode("" + title));
        map.put("special_id", id);
        return map;
    }
}
