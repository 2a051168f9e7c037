/*
 * Renders a game group of type 14 with style 2 as a titled row whose nested list is a three-row
 * grid that scrolls sideways. Like the other styles, it inherits the more button, row tagging and
 * click tracking from GameGroupBinder. The view binder installs one nested RecyclerBinder per
 * outer view, and the data binder feeds it the game list under the same view id. Each game tile
 * shows an icon, name, formatted size and a download button. The tile's binder builds a statistics
 * map for that button from the outer item and position it finds in view tags.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.List;

public class GameGroupStyle2 extends GameGroupBinder implements RecyclerBinder.ItemDescriptor<ListItem<List<Game>>> {
    private Context context;

    public GameGroupStyle2(Context context, String section, GameClickCallback listener) {
        super(section, listener);
        this.context = context;
        this.sectionSuffix = "_game_group2";
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_game_style2;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return ((view, vh) -> {
            // A separate nested binder is built for each outer view and bound to rv_game, where
            // the data binder's game list will land.
            RecyclerView gameRV = (RecyclerView) vh.getItemView().findViewById(R.id.rv_game);
            RecyclerBinder gameRVBinder = buildGameList(gameRV);
            vh.bind(R.id.rv_game, gameRVBinder);

            int padding = ScreenUtil.dpToPx(context, 7.5f);
            Drawable more = DrawableUtil.createRoundRectWithPadding(context.getResources().getColor(R.color.color_item_more_bg), new float[]{}, new int[]{});
            DrawableUtil.setBackgroundCompat(vh.getView(R.id.item_more), more);

            bindMoreButton(vh);
        });
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Game>>> getDataBinder() {
        return ((view, vh, item, position) -> {
            vh.bind(R.id.tv_item_title, item.title);
            // The game list goes to the nested binder set on rv_game by the view binder.
            vh.bind(R.id.rv_game, item.data);
            bindMoreItem(item, vh);

            bindGameTag(vh, item, position);
        });
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Game>>> getDataTypeTeller() {
        // Same type 14 as the other game groups; only items passing the style-2 check are claimed
        // here.
        return (data -> data.type == 14 && SupportStyle.isGameStyleAvailable(2, data.style));
    }

    private RecyclerBinder<Game> buildGameList(RecyclerView rv) {
        // Span count 3 with horizontal orientation lays games out in three rows and adds columns
        // as needed, so 7 games fill columns of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false);
        return new RecyclerBinder.Builder<Game>()
                .setRecyclerView(rv)
                .setLayoutManager(layoutManager)
                .addItemBinder(new Style2GameItem())
                .setClickListener((view, data, position) -> {
                    // Tracking runs before the callback, and both are skipped when no listener is
                    // set.
                    if (listener != null) {
                        trackGameClick(rv, view, data, position);
                        listener.onGameClick(view, data);
                    }
                })
                .setItemDecoration(new SpaceItemDecoration(-1, 14, (position, adapter) -> {
                    // Returns spacing in pixels. When adapter is below 3 and position is 2, it
                    // gives the home horizontal padding dimension. Positions 4 and 8 both get 20
                    // dp, and all others get 0. So adapter 2 with position 2 takes the dimension,
                    // while adapter 3 with position 2 gets 0.
                    int padding = 0;
                    if (adapter < 3 && position == 2) {
                        padding = (int) context.getResources().getDimension(R.dimen.home_item_horizontal_padding);
                    } else if (position == 4) {
                        padding = ScreenUtil.dpToPx(20.0f);
                    } else if (position == 8) {
                        padding = ScreenUtil.dpToPx(20.0f);
                    }
                    return padding;
                }))
                .build();
    }

    /**
     * Grid tile for one game, with an icon, name, size label and a download button.
     */
    class Style2GameItem implements RecyclerBinder.ItemDescriptor<Game> {

        @Override
        public int getLayoutId() {
            return R.layout.item_single_compat_game_style2;
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            return (view, vh) -> {
                vh.bind(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) vh.getView(R.id.iv_game_icon)));
                StatTags.setPageName(vh.getItemView(), "item");
            };
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemDataBinder<Game> getDataBinder() {
            return (view, vh, data, position) -> {
                vh.bind(R.id.tv_game_name, data.title);
                vh.bind(R.id.iv_game_icon, data.iconUrl);
                // formatFileSize turns the byte count into a short localized size string such as
                // "12 MB", using the application context.
                vh.bind(R.id.tv_game_label, Formatter.formatFileSize(AppContextProvider.getContext(), data.size));
                DownloadButton downloadButton = (DownloadButton) vh.getView(R.id.btn_download);
                // The button is given the Game on every bind, so a reused tile follows the newly
                // bound game.
                downloadButton.setGame(data);
                // stat
                Object tagData = view.getTag(R.id.list_item_data);
                Object tagPos = view.getTag(R.id.list_item_pos);
                if (tagData != null && tagPos != null) {
                    // source and sectionSuffix come from the enclosing instance; tagPos must be an
                    // Integer because the cast unboxes it, and the inner holder position becomes
                    // the game's index.
                    downloadButton.setStatMap(GameGroupBinder.buildGameParamsStatic(source, sectionSuffix, (ListItem<List<Game>>) tagData, (int) tagPos, data, vh.getItemPosition()));
                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<Game> getDataTypeTeller() {
            // Returns null; this is the only item binder in the grid.
            return null;
        }
    }
}
