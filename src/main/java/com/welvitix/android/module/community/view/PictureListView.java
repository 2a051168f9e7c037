/*
 * Shows picture posts in a paged, pull-to-refresh list and opens a post's detail view on tap.
 * loadData creates the FooterLoader adapter, binds its presenter to list data published under
 * "bind_key_simple_list_data" and ties the refresh layout's load state to it; setupListeners then
 * requests page 1. Every page load goes through PictureViewModel.requestPictureList, and its
 * results reach the list only through that binding. PictureItemBinder sets image options for the
 * avatar and thumbnail and fills each row's date, title, author and thumbnail.
 */
package com.welvitix.android.module.community.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.vm.PictureViewModel;
import com.welvitix.android.module.release.bean.PicturePost;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(
        layout = R.layout.fragment_refresh_recycler_layout_content_container,
        container = R.id.easyfragment_contrib_layout_content_container)
public class PictureListView extends BaseView<PictureViewModel> {

    @BindViewId(R.id.rv_list)
    private RecyclerView recyclerView;

    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * Assigned in initListAdapter, so it is null until loadData has run.
     */
    private FooterLoader<PicturePost> adapter;

    @Override
    public String getStatPageName() {
        return "user_picture";
    }

    @Override
    protected void loadData() {
        setTitle(R.string.drawer_my_picture);
        // Must run before bindData, which needs the adapter.
        initListAdapter();

        // 为recycleview绑定数据源
        presenter.bindData("bind_key_simple_list_data", adapter.getPresenter());
        // 绑定视图状态
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        // 初次请求数据
        loadPictures(1, false);
    }

    private void loadPictures(int page, boolean refresh) {
        // Every call in this class passes refresh false, including the first page, retries and
        // load-more.
        presenter.getViewModel().requestPictureList(page, refresh);
    }

    private void initListAdapter() {
        adapter = new FooterLoader<>();
        // Retry reloads the failed page, not as a refresh.
        adapter.setRetryListener((view, page) -> loadPictures(page, false));
        adapter.create(
                getContext(),
                binder -> binder
                        .setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                        .setRefreshView(new RefreshView(getContext()), true)
                        .setItemDescriptor(new PictureItemBinder())
                        .setOnLoadMoreListener(page -> {
                            // 监听recyclerview的滚动事件
                            loadPictures(page, false);
                            // The footer state is set to 1 after the request is issued, the
                            // reverse of the order in NoticeView.
                            adapter.setState(1);
                        })
                        .setOnItemClickListener((view, item, position) -> {
                            // item点击事件
                            if (item != null) {
                                // Opens the detail view for the tapped post, then tags the clicked
                                // view with page name "item" and ac_sub_ct set to this page's stat
                                // name, "user_picture".
                                CommunityNavigator.showPictureDetail(getEasyFragmentActivity(), item);
                                HashMap<String, String> statParams = new HashMap<>();
                                statParams.put("ac_sub_ct", getStatPageName());
                                StatTags.setPageAndParams(view, "item", statParams);
                            }
                        })
        );
    }

    /**
     * Describes one picture row: its layout, image options for the avatar and thumbnail, and a
     * data binder that fills the row. Unlike NoticeItemBinder it handles no clicks; taps are
     * handled by the list's item click listener.
     */
    static class PictureItemBinder implements RecyclerBinder.ItemDescriptor<PicturePost> {

        public PictureItemBinder() {

        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_picture_group;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            return (view, holder) -> {
                holder.setImageOptions(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) holder.getView(R.id.iv_author_avatar)));  // 头像
                holder.setImageOptions(R.id.iv_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) holder.getView(R.id.iv_thumbnail)));  // 缩略图
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<PicturePost> getDataBinder() {
            return (view, holder, item, position) -> {
                // A null item leaves the views as they were last bound. The date uses a four-digit
                // year followed by a two-digit month and day. isShowTitle controls whether that
                // date is visible, and empty or null title and nickname fall back to the literal
                // texts "title" and "nickname".
                if (item != null) {
                    // 设置时间
                    holder.setData(R.id.tv_item_date, DateUtils.formatDate(Long.valueOf(item.publishTime), "yyyy/MM/dd"));
                    // 设置显示时间的item的可见性
                    holder.getView(R.id.tv_item_date).setVisibility(item.isShowTitle ? View.VISIBLE : View.GONE);
                    // 设置标题
                    holder.setData(R.id.tv_title, TextUtils.isEmpty(item.title) ? "title" : item.title);

                    // 设置头像
                    holder.setData(R.id.iv_author_avatar, item.avatar);

                    // 设置作者名字
                    holder.setData(R.id.tv_author_name, TextUtils.isEmpty(item.nickname) ? "nickname" : item.nickname);

                    // 设置缩略图
                    holder.setData(R.id.iv_thumbnail, item.thumbUrl);
                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
            return null;
        }
    }
}
