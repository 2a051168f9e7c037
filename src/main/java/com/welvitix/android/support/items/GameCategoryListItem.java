/*
 * Shows a list row of type 16 whose data is a list of game categories, rendered as a nested
 * two-column vertical grid of GameCategoryItem cells. The view binder builds the inner
 * RecyclerBinder once per holder and registers it as the binder for the inner RecyclerView, so
 * each data bind only hands the new category list to that view. Taps on a cell go through the
 * inner binder's click listener, which attaches a statistics map and forwards the view and
 * category to the CategoryListener.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.GameCategory;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;
import java.util.List;

public class GameCategoryListItem implements RecyclerBinder.ItemDescriptor<ListItem<List<GameCategory>>> {
    private Context context;
    private String pageKey;
    private GameCategoryListItem.CategoryListener listener;

    public GameCategoryListItem(Context context, String key, CategoryListener l) {
        listener = l;
        this.context = context;
        pageKey = key;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_game_category;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
                holder.setBinder(R.id.rv_game_category_rv, buildGridList((RecyclerView) holder.getItemView().findViewById(R.id.rv_game_category_rv), pageKey));

                StatTags.setPageName(holder.getItemView(),"game_category");
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<GameCategory>>> getDataBinder() {
        return (view, holder, item, position) -> {
            List<GameCategory> data = item.data;
            // A null list skips the update, so the grid keeps showing what it held before.
            if (data != null) {
                holder.setContent(R.id.rv_game_category_rv, data);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<GameCategory>>> getDataTypeTeller() {
        // Only list items whose type is 16 are claimed by this descriptor.
        return item -> item.type == 16;
    }

    private RecyclerBinder<GameCategory> buildGridList(RecyclerView rv, String pageKey) {
        GridLayoutManager layoutManager = new GridLayoutManager(context,2, RecyclerView.VERTICAL, false);
        return new RecyclerBinder.Builder<GameCategory>()
                .setRecyclerView(rv)
                .setLayoutManager(layoutManager)
                .addItemBinder(new GameCategoryItem())
                .setClickListener((view, item, pos) -> {
                    // With no listener, category taps do nothing and carry no statistics.
                    if (null !=  listener) {

                        StatTags.setParamsTag(view, buildStatMap(item));

                        listener.onCategoryClick(view, item);
                    }
                })
                .setItemDecoration(new SpaceItemDecoration(-1, 12, (pos, height) -> {
                        if (pos == 4) {
                            return ScreenUtil.dpToPx(12.0F);
                        }else if (pos == 8) {
                            return ScreenUtil.dpToPx(12.0F);
                        }
                        return 0;
                }))
                .build();
    }

    /**
     * The section is the page key plus _game_category; category_id and the URI-encoded
     * category_name are added only for a non-null item.
     */
    private HashMap<String, String> buildStatMap(GameCategory item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", pageKey);
        map.put("section", pageKey + "_game_category");
        if (item != null) {
            map.put("category_id", String.valueOf(item.id));
            map.put("category_name", Uri.encode(item.name));
        }
        return map;
    }
    public interface CategoryListener {
        void onCategoryClick(View view, GameCategory category);
    }
}
