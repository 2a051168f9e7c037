/*
 * Renders a game group of type 14 with style 4: a titled row over a background image, with a
 * horizontally scrolling nested list of games drawn by SingleGameBinder. The view binder sets up
 * the nested RecyclerBinder, the background image options and the more button. The data binder
 * binds the background URL from the item's extra data, then the game list, the title, the more
 * item and the row tags. Game clicks are tracked, then forwarded to the inherited listener.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.List;

public class GameGroupStyle4 extends GameGroupBinder implements RecyclerBinder.ItemDescriptor<ListItem<List<Game>>> {
    private Context context;

    public GameGroupStyle4(Context context, String section, GameClickCallback listener) {
        super(section, listener);
        this.context = context;
        this.sectionSuffix = "_game_group4";
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_game_style4;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return ((view, vh) -> {
            // A nested binder is created per outer view and bound to rv_game before any data
            // arrives.
            RecyclerView gameRV = (RecyclerView) vh.getItemView().findViewById(R.id.rv_game);
            RecyclerBinder gameRVBinder = buildGameList(gameRV);
            vh.bind(R.id.rv_game, gameRVBinder);

            // Background image options are set on iv_bg here; the data binder supplies the URL for
            // the same id later.
            vh.bind(R.id.iv_bg, ImageOptions.backgroundOptions((ImageView) vh.getView(R.id.iv_bg)));

            int padding = ScreenUtil.dpToPx(context, 11.5f);
            // The more background uses colour -1, which as an ARGB int is opaque white, unlike the
            // themed colour the other styles pass.
            Drawable more = DrawableUtil.createRoundRectWithPadding(-1, new float[]{},new int[]{});

            DrawableUtil.setBackgroundCompat(vh.getView(R.id.item_more), more);

            bindMoreButton(vh);
        });
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Game>>> getDataBinder() {
        return ((view, vh, item, position) -> {
            // When the item has no extraData, null is bound, so the row gets no background URL.
            vh.bind(R.id.iv_bg, item.extraData == null ? null : item.extraData.bgUrl);
            vh.bind(R.id.rv_game, item.data);
            vh.bind(R.id.tv_item_title, item.title);

            bindMoreItem(item, vh);

            bindGameTag(vh, item, position);
        });
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Game>>> getDataTypeTeller() {
        // Type 14 with the style-4 check; the four game-group styles differ only in the number
        // passed here.
        return (data -> data.type == 14 && SupportStyle.isGameStyleAvailable(4, data.style));
    }

    private RecyclerBinder<Game> buildGameList(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        return new RecyclerBinder.Builder<Game>()
                .setRecyclerView(rv)
                .setLayoutManager(layoutManager)
                .setItemDecoration(new SpaceItemDecoration(6, (position, adapter) -> {
                    // Pixel spacing: adapter 0 with position 2 takes the home horizontal padding
                    // dimension, position 4 takes 15 dp, and everything else takes 0.
                    int padding = 0;
                    if (adapter == 0 && position == 2) {
                        padding = (int) context.getResources().getDimension(R.dimen.home_item_horizontal_padding);
                    } else if (position == 4) {
                        padding = ScreenUtil.dpToPx(15.0f);
                    }
                    return padding;
                }))
                .addItemBinder(new SingleGameBinder(context, source, sectionSuffix))
                .setClickListener((view, data, position) -> {
                    // The game click is tracked first, then reported; both are skipped without a
                    // listener.
                    if (listener != null) {
                        trackGameClick(rv, view, data, position);
                        listener.onGameClick(view, data);
                    }
                })
                .build();
    }
}
