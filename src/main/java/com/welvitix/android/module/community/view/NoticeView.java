/*
 * Shows a paged, pull-to-refresh list of notice messages (UserMessage) and routes taps to a user's
 * home page or a video detail page. onShow builds the FooterLoader adapter in setupList, binds its
 * presenter to list data published under "bind_key_simple_list_data", ties the refresh layout's
 * load state to the adapter, and then requests page 1. Every page request goes through
 * CommunityViewModel.requestNoticeList, and its results reach the list only through that binding.
 * NoticeItemBinder fills each row and reports taps to a MessageClickListener, which this view
 * implements inline.
 */
package com.welvitix.android.module.community.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.UserMessage;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(
        layout = R.layout.fragment_notice_list,
        container = R.id.easyfragment_contrib_layout_content_container)
public class NoticeView extends BaseView<CommunityViewModel> {

    @BindViewId(R.id.recycler_notice)
    private RecyclerView recyclerView;

    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * Assigned in setupList and replaced on each onShow; it is null until the first onShow runs.
     */
    private FooterLoader<UserMessage> adapter;

    @Override
    public String getStatPageName() {
        return "notice";
    }

    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.drawer_notice);
        setupList();
        // The adapter's presenter must already exist here, which is why setupList runs first;
        // after this call, data published under the key flows into the list.
        presenter.bindData("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
        // A pull-to-refresh disables the adapter and asks for page 1 with refresh set to true,
        // while the first load below passes false.
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            loadNotices(1, true);
        });
        loadNotices(1, false);
    }

    /**
     * This is the single path for first, refresh and retry loads; the first and refresh loads ask
     * for page 1.
     */
    private void loadNotices(int page, boolean refresh) {
        presenter.getViewModel().requestNoticeList(page, refresh);
    }

    private void setupList() {
        adapter = new FooterLoader<>();
        // Retry requests the page the footer reports, as a normal load rather than a refresh.
        adapter.setRetryListener((view, page) -> loadNotices(page, false));
        adapter.create(
                getContext(),
                binder -> binder
                        .setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                        .setRefreshView(new RefreshView(getContext()), true)
                        .setItemDescriptor(new NoticeItemBinder(new MessageClickListener<UserMessage>() {
                            @Override
                            public void onAvatarClick(View view, UserMessage item) {
                                // Only the author id is set on the UserInfo passed to the home
                                // page.
                                final UserInfo userInfo = new UserInfo();
                                userInfo.uid = item.itemAuthorId;
                                CommunityNavigator.showUserHomePage(NoticeView.this.getEasyFragmentActivity(), userInfo);
                            }

                            @Override
                            public void onItemClick(View view, int position, UserMessage item) {
                                //follow
                                if (2 == item.eventType) {
                                    // eventType 2 is the follow notice, matching the follow text
                                    // in the data binder, so a row tap opens the author's home
                                    // page just as an avatar tap does. eventType 1 opens the video
                                    // detail for postId, and any other type does nothing.
                                    final UserInfo userInfo = new UserInfo();
                                    userInfo.uid = item.itemAuthorId;
                                    CommunityNavigator.showUserHomePage(NoticeView.this.getEasyFragmentActivity(), userInfo);
                                } else if (1 == item.eventType) {
                                    CommunityNavigator.showNormalVideoDetail(NoticeView.this.getEasyFragmentActivity(), item.postId);
                                }
                            }
                        }))
                        .addItemDecoration(new SpaceItemDecoration(
                                getResources().getColor(R.color.home_item_decoration), 8, (itemPosition, itemCount) -> ScreenUtil.dpToPx(1f)))
                        .setOnLoadMoreListener(page -> {
                            // The footer state is set to 1 before the next page is requested, and
                            // this request passes refresh false.
                            adapter.setState(1);
                            presenter.getViewModel().requestNoticeList(page, false);
                        })
        );
    }

    @Override
    protected void showNoData() {
        // Empty state for a list with no notices: the no-message text and illustration, with a
        // retry label.
        showState(R.string.no_message_data, R.drawable.common_no_message_data, false, R.string.common_retry);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Lazy loading also asks for page 1 without refresh.
        loadNotices(1, false);
    }

    /**
     * Contract NoticeItemBinder uses to report row taps (with the adapter position) and avatar
     * taps; only UserMessage is used as T here.
     */
    interface MessageClickListener<T> {
        void onItemClick(View view, int position, T item);

        void onAvatarClick(View view, T item);
    }

    /**
     * Describes one notice row. Its view binder sets avatar image options, click handlers and stat
     * page names, and its data binder fills the row and stores the item in the row view's tag,
     * which is where the click handlers read it back.
     */
    static class NoticeItemBinder implements RecyclerBinder.ItemDescriptor<UserMessage> {

        private MessageClickListener<UserMessage> listener;

        public NoticeItemBinder(MessageClickListener<UserMessage> listener) {
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_notice_like;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            return (view, holder) -> {
                holder.setImageOptions(R.id.notice_avatar, ImageOptions.avatarOptions((ImageView) holder.getView(R.id.notice_avatar)));
                holder.getItemView().setOnClickListener(theView -> {
                    // The item comes from the row's tag, so the handler acts on whatever item was
                    // last bound to this row. A row that was never bound has a null tag, and the
                    // tap is ignored.
                    UserMessage item = (UserMessage) holder.getItemView().getTag();
                    if (listener != null && item != null) {
                        listener.onItemClick(theView, holder.getItemPosition(), item);
                        // Stat parameters are attached to the tapped view only after the listener
                        // has run, and only when an item was found.
                        StatTags.setParamsTag(theView, statParams());
                    }
                });
                holder.getView(R.id.notice_avatar).setOnClickListener(theView -> {
                    UserMessage item = (UserMessage) holder.getItemView().getTag();
                    if (listener != null && item != null) {
                        listener.onAvatarClick(theView, item);
                        StatTags.setParamsTag(theView, statParams());
                    }
                });
                // Distinct page names let statistics tell avatar taps from row taps.
                StatTags.setPageName(holder.getView(R.id.notice_avatar), "avatar");
                StatTags.setPageName(holder.getItemView(), "item");
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<UserMessage> getDataBinder() {
            return (view, holder, item, position) -> {
                if (item != null) {
                    // Status 1 hides the unread dot; any other status value shows it.
                    holder.getView(R.id.notice_unread_point).setVisibility(item.status == 1 ? View.GONE : View.VISIBLE);

                    holder.setData(R.id.notice_avatar, item.itemAuthorAvatar);
                    // Concatenating with an empty string turns a null name into the text "null"
                    // instead of passing null.
                    holder.setData(R.id.notice_user_name, item.itemAuthorName + "");
                    holder.getItemView().setTag(item);
                    // The description starts empty, so an eventType other than 1 or 2 leaves the
                    // line blank.
                    String desc = "";
                    if (1 == item.eventType) {
                        desc = holder.getItemView().getContext().getResources().getString(R.string.notice_like_video);
                    } else if (2 == item.eventType) {
                        desc = holder.getItemView().getContext().getResources().getString(R.string.notice_follow_you);
                    }
                    holder.setData(R.id.notice_desc, desc);
                    // The pattern gives a two-digit month and day with 24-hour time, for example
                    // "03/07 14:05"; the empty-string prefix turns a null result into "null".
                    holder.setData(R.id.notice_date,
                            "" + DateUtils.formatDate(Long.valueOf(item.eventTime), "MM/dd HH:mm"));
                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
            return null;
        }

        /**
         * A new map is built on each tap, so each tagged view gets its own parameters object.
         */
        private HashMap<String, String> statParams() {
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("ac_sub_ct", "notice");
            return statParams;
        }
    }

}
