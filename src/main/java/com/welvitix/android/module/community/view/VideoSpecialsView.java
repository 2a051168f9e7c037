/*
 * A paged list screen for one video special, identified by a source_id argument. onShow builds a
 * header whose title and avatar are bound to view-model values, sets up a FooterLoader-backed
 * RecyclerView and requests page 1. Pull-to-refresh, retry, scroll-to-end and reload all reach the
 * view model through loadSpecials. The view model's io_video_specials_* states choose the header
 * variant and its padding, and store the special's title and id as RecyclerView tags.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.manager.ListUtil;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.vm.VideoViewModel;
import com.welvitix.android.support.items.SpecialHeadBinder;
import com.welvitix.android.support.items.VideoSpecialItem;

import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

/**
 * 视频专题列表
 */
@FragmentLayout(layout = R.layout.fragment_video_specials,
                container = R.id.easyfragment_contrib_layout_content_container)
public class VideoSpecialsView extends BaseView<VideoViewModel> {
    /**
     * Created in onShow; the header-state subscriber reads it each time a state arrives.
     */
    private com.welvitix.android.common.manager.HeaderView headerHelper;
    private FooterLoader<ListItem> adapter;
    @BindViewId(R.id.rv_video_post)
    private RecyclerView recyclerView;
    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    /**
     * Stays 0 when source_id is missing or not all digits.
     */
    private int sourceId;

    @Override
    public String getStatPageName() {
        return "video_special";
    }

    @Override
    public void onShow() {
        super.onShow();
        String sourceIdStr = getArgumentsSafe().getString("source_id");
        // isDigitsOnly rejects signs and spaces, but a digit string beyond int range, such as
        // "9999999999", still makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(sourceIdStr) && TextUtils.isDigitsOnly(sourceIdStr)) {
            sourceId = Integer.valueOf(sourceIdStr);
        }
        headerHelper = new com.welvitix.android.common.manager.HeaderView(this, R.layout.layout_header_video_specials);
        TextViewBinder titleBinder =
                new TextViewBinder((TextView) headerHelper.findViewById(R.id.tv_title));
        // The title reaches the header through the "view_toolbar_title" key; bindHeaderState later
        // copies the same value into a list tag.
        presenter.bindValue("view_toolbar_title", titleBinder);

        ImageViewBinder avatarBinder = ImageOptions.avatarOptions((ImageView) headerHelper.findViewById(R.id.iv_avatar));
        presenter.bindValue("view_avatar", avatarBinder);

        bindHeaderState();

        setupList();
        // setupList must have created adapter before it is bound here.
        bindLoadState(refreshLayout, adapter);
        presenter.bindValue("bind_key_simple_list_data", adapter.getPresenter());
        // The first request is page 1 with refresh false; pull-to-refresh asks for the same page
        // with refresh true.
        loadSpecials(1, false);
        refreshLayout.setOnRefreshListener(() -> {
            // The adapter is disabled before the refresh request is sent.
            adapter.setEnabled(false);
            loadSpecials(1, true);
        });
    }

    private void loadSpecials(int page, boolean refresh) {
        // Every load goes through here, and page numbering starts at 1.
        presenter.getViewModel().getVideoSpecialsList(sourceId, page, refresh);
    }

    private void setupList() {
        // Gaps between items use colour eeeeee, are sized 0.5 dp by the per-position callback, and
        // are inset 12 dp on the left and right.
        int divider = getContext().getResources().getColor(R.color.color_eeeeee);
        int dividerHeight = 8;
        SpaceItemDecoration decoration = new SpaceItemDecoration(divider, dividerHeight,
                                                                 (position, count) -> ScreenUtil.dpToPx(0.5f));
        int padding = ScreenUtil.dpToPx(12f);
        decoration.setInsets(padding, 0, padding, 0);

        adapter = new FooterLoader<>();
        // Retry reloads the page number it is given, without the refresh flag.
        adapter.setRetryListener((view, page) -> loadSpecials(page, false));
        adapter.create(getContext(), builder -> builder.setRecyclerView(recyclerView)
                   .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                   .setRefreshView(new RefreshView(getContext()), true)
                   .addItemBinder(new VideoSpecialItem(getStatPageName(), (v, post, i) ->
                       CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(),
                                                                    post,
                                                                    ListUtil.toArrayList((List) presenter.getViewModel()
                                                                            .getBindingValue("bind_key_simple_list_data")), 0,
                                                                    StatTags.getParams(v))))
                   .addItemBinder(new SpecialHeadBinder())
                   .addItemDecoration(decoration)
                   .setScrollCallback(page -> {
                       // At the end of the list the next page is requested, then the footer state
                       // is set to 1.
                       loadSpecials(page, false);
                       adapter.setState(1);
                   })
                   .build());
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Reload always restarts from page 1 without the refresh flag.
        loadSpecials(1, false);
    }

    private void bindHeaderState() {
        // Three header variants: kol shows the avatar; normal hides it; normal_with_banner hides
        // it and reserves 120 dp of header padding, while the other two pass null padding.
        presenter.observeStates("io_video_specials_kol", "io_video_specials_normal",
                                "io_video_specials_normal_with_banner")
                 .subscribe((s, o) -> {
                     if ("io_video_specials_kol".equals(s)) {
                         headerHelper.findViewById(R.id.iv_avatar).setVisibility(View.VISIBLE);
                         headerHelper.setRecyclerPadding(recyclerView, null);
                     } else if ("io_video_specials_normal".equals(s)) {
                         headerHelper.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                         headerHelper.setRecyclerPadding(recyclerView, null);
                     } else if ("io_video_specials_normal_with_banner".equals(s)) {
                         headerHelper.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                         headerHelper.setRecyclerPadding(
                                 recyclerView,
                                 new com.welvitix.android.common.manager.HeaderView.HeaderPadding(ScreenUtil.dpToPx(120f)));
                     }
                     // After any of the three states, the current title value and sourceId are
                     // stored as tags on the RecyclerView.
                     recyclerView.setTag(R.id.special_title,
                                         presenter.getViewModel().getBindingValue("view_toolbar_title"));
                     recyclerView.setTag(R.id.special_id, sourceId);
                 });
    }
}
