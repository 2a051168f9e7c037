/*
 * Two-column grid of games, used as page 0 of GameColumnView. onShown builds a RecyclerBinder for
 * BasicGameInfo items and binds it to the view model under "bind_key_simple_list_data". It then
 * maps the view model's io_* events to loading, content and error states and starts
 * loadGameColumnList; reloadData repeats that load. Each cell gets a rounded, center-cropped icon,
 * a title and a gradient mask whose colors cycle by position. Tapping a cell records a stat event
 * and opens that game's detail page.
 */
package com.welvitix.android.module.community.view;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.vm.GameColumnGridViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(
        layout = R.layout.simple_pull_recycler_view,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class GameColumnGridView extends BaseInnerView<GameColumnGridViewModel> {
    /**
     * Radius in dp. It is converted to pixels each time a mask is drawn.
     */
    private final float cornerRadius = 10;

    /**
     * Start and end colors for a TOP_BOTTOM gradient, one pair per row. The row is picked by
     * position modulo the table length (10), so the 11th cell reuses row 0.
     */
    private static final int[][] GRADIENT_COLORS = new int[][]{
            {1459597606, -604797179},
            {649275135, -910817805},
            {925268735, -14592034},
            {337499349, -888689231},
            {1646708735, -318396173},
            {1073708582, -135046651},
            {704619264, -33536},
            {660003851, -15816442},
            {210635740, -12178260},
            {14425099, -4448511},
    };

    @Override
    public void onShown() {
        super.onShown();
        RecyclerBinder binder = new RecyclerBinder.Builder<BasicGameInfo>()
                .setRecyclerView((RecyclerView) findViewById(R.id.rv_list))
                .setLayoutManager(new GridLayoutManager(getContext(), 2))
                .addItemBinder(R.layout.item_basic_game_info, (itemView, holder) -> {
                    // Runs once per created holder. CenterCrop runs before RoundedCorners, so the
                    // corners are cut from the already-cropped image; in the reverse order,
                    // cropping could remove the rounded corners.
                    ImageViewBinder imageViewBinder = new ImageViewBinder((ImageView) holder.getView(R.id.iv_game_icon));
                    imageViewBinder.setOptions(new com.bumptech.glide.request.RequestOptions().transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(ScreenUtil.dpToPx(10))}));
                    holder.setBinder(R.id.iv_game_icon, imageViewBinder);
                }, (RecyclerView view, RecyclerBinder.DataHolder holder, BasicGameInfo item, int position) -> {
                    // Runs on every bind, so recycled cells get the current item's icon, title and
                    // mask.
                    holder.setData(R.id.iv_game_icon, item.imageUrl);
                    holder.setData(R.id.tv_game_title, item.title);
                    View maskView = holder.getView(R.id.view_gradient_mask);
                    // A new drawable is built per bind because its colors depend on position. For
                    // example, position 12 uses row 12 % 10 = 2.
                    maskView.setBackground(createGradientBackground(position));
                })
                .setClickListener((view, item, position) -> {
                    // The stat event and the navigation both use the Game extracted from the
                    // tapped item.
                    ViewTracker.trackSubClick("item", buildStatParams(Game.extractGame(item)));
                    CommunityNavigator.showGameDetail(getEasyFragmentActivity(), Game.extractGame(item), null);
                })
                .build();
        // Connects the binder to the view model's list value under this key, so list changes are
        // drawn through the item binder above.
        presenter.bind("bind_key_simple_list_data", binder);

        presenter.observe("io_start", "io_success", "io_network_error", "io_fail")
                .subscribe((key, data) -> {
                    switch (key) {
                        case "io_start":
                            showLoading();
                            break;

                        case "io_success":
                            showContent();
                            break;

                        case "io_network_error":
                        // Network errors, plain failures and any unexpected key all end in the
                        // same data-error state.
                        case "io_fail":
                        default:
                            showDataError();
                            break;
                    }
                });
        presenter.getViewModel().loadGameColumnList(false);
    }

    @Override
    protected void reloadData() {
        presenter.getViewModel().loadGameColumnList(false);
    }

    @NonNull
    private GradientDrawable createGradientBackground(int position) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                GRADIENT_COLORS[position % GRADIENT_COLORS.length]
        );
        drawable.setCornerRadius(ScreenUtil.dpToPx(cornerRadius));
        return drawable;
    }

    @Override
    public String getStatPageName() {
        return "game_column_grid_page";
    }

    /**
     * The stat payload is the page name under "ac_sub_ct" plus the game's package name.
     */
    private HashMap<String, Object> buildStatParams(Game game) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ac_sub_ct", getStatPageName());
        params.put("package_name", game.packageName);
        return params;
    }
}
