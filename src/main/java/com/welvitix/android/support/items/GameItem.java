/*
 * Binds one game row of a list: title, icon, optional description, file size, a download button
 * and, in rank style 1, a rank number with a wider icon margin. It claims list items whose type is
 * -7 and treats their data as a Game. The data binder stores the whole ListItem in the item view's
 * tag, and the click handler installed per holder reads it back before calling the GameListener.
 * Taps and the download button both get a statistics map from buildStatMap, which also carries the
 * row view's special_title and special_id tags.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;

public class GameItem implements RecyclerBinder.ItemDescriptor<ListItem> {
    private GameListener listener;
    /**
     * 0 hides the rank and reports pos; 1 shows rank position + 3 and moves the icon right by
     * 30dp; other values leave the rank view untouched but still report rank in statistics.
     */
    private int rankStyle;
    private String pageKey;

    public GameItem(String pageKey, GameListener listener) {
        this.pageKey = pageKey;
        this.rankStyle = 0;
        this.listener = listener;
    }

    public GameItem(String pageKey, int rankStyle, GameListener listener) {
        this.pageKey = pageKey;
        this.rankStyle = rankStyle;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_game_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {

                StatTags.setPageName(holder.getItemView(), "item");
                holder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.findView(R.id.iv_game_icon)));
                holder.getItemView().setOnClickListener(v -> {
                    ListItem item = (ListItem) v.getTag();
                    if (item != null && null != item.data && null != listener) {
                        Game game = (Game) item.data;

                        // The position is read at tap time through getDataPosition, so it matches
                        // the row as currently bound.
                        StatTags.setParamsTag(v, buildStatMap((String) view.getTag(R.id.special_title), (Integer) view.getTag(R.id.special_id), game, holder.getDataPosition()));
                        listener.onGameClick(v, game);
                    }
                });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
        return (view, holder, item, position) -> {
            if (item != null && null != item.data) {
                Game game = (Game) item.data;

                holder.setContent(R.id.tv_game_title, game.title);
                holder.setContent(R.id.iv_game_icon, game.iconUrl);
                // The description view is hidden when the text is null or empty and made visible
                // again otherwise, since a recycled row may have hidden it.
                if (TextUtils.isEmpty(game.description)) {
                    holder.findView(R.id.tv_game_description).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.tv_game_description).setVisibility(View.VISIBLE);
                    holder.setContent(R.id.tv_game_description, game.description);
                }

                DownloadButton btnDownload = (DownloadButton) holder.findView(R.id.btn_download);
                btnDownload.setGame(game);
                btnDownload.setStatMap(buildStatMap((String) view.getTag(R.id.special_title), (Integer) view.getTag(R.id.special_id), game, position));

                // formatFileSize turns the byte count into a readable, locale-aware size string
                // such as 1.5 MB.
                holder.setContent(R.id.tv_game_size, Formatter.formatFileSize(holder.getItemView().getContext(), game.size));

                if (rankStyle == 0) {
                    holder.findView(R.id.tv_rank).setVisibility(View.GONE);
                } else if (rankStyle == 1) {
                    holder.findView(R.id.tv_rank).setVisibility(View.VISIBLE);
                    // Ranks start at 3: position 0 shows 3 and position 4 shows 7.
                    holder.setContent(R.id.tv_rank, String.valueOf(position + 3));
                    ImageView ivGameIcon = (ImageView) holder.findView(R.id.iv_game_icon);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivGameIcon.getLayoutParams();
                    layoutParams.leftMargin = ScreenUtil.dpToPx(30.0F);
                    ivGameIcon.setLayoutParams(layoutParams);
                }

                holder.getItemView().setTag(item);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
        return item -> -7 == item.type;
    }

    /**
     * For rankStyle 0 the map holds pos as given; otherwise it holds rank as pos + 3, e.g. pos 2
     * gives rank 5. specialTitle is concatenated with an empty string before encoding, so a null
     * title never reaches Uri.encode itself.
     */
    private HashMap<String, Object> buildStatMap(String specialTitle, int specialID, Game game, int pos) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", pageKey);
        map.put("section", pageKey + "_item");
        map.put("package_name", game.packageName);
        if (rankStyle == 0) {
            map.put("pos", pos);
        } else {
            map.put("rank", pos + 3);
        }
        map.put("game_id", String.valueOf(game.gameId));
        map.put("special_title", Uri.encode(specialTitle + ""));
        map.put("special_id", specialID);
        return map;
    }

    public interface GameListener {
        void onGameClick(View view, Game item);
    }
}
