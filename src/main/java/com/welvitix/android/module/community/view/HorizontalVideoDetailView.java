/*
 * Hosts a swipeable pager of NormalVideoDetailView pages, one per post in the list passed in the
 * arguments, or a single page for the opened post when there is no list. onShown registers for
 * events, reads the arguments, builds the pager at index 0 and then jumps without animation to the
 * page whose postId matches the opened post. Whenever a page is selected, every created page
 * receives a VideoPostEvent carrying the newly current post. An EventMarkerOne event advances the
 * pager by one page.
 */
package com.welvitix.android.module.community.view;

import android.support.v4.view.ViewPager;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.widget.TabPager;
import com.welvitix.android.module.community.event.EventMarkerOne;
import com.welvitix.android.module.community.event.VideoPostEvent;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 左右滑动式 的视频详情，是 [视频详情] 的父容器
 */
@DialogLayout(R.layout.fragment_empty_layout_content_container)
public class HorizontalVideoDetailView extends SimpleBaseView<BaseViewModel> implements ViewPager.OnPageChangeListener {
    private TabPager pager;
    /**
     * This may be null or empty, in which case every page lookup falls back to currentPost.
     */
    List<VideoPost> postList;
    VideoPost currentPost;
    /**
     * Set by findCurrentIndex and onPageSelected. createDetailFragment compares against it to
     * decide which page receives the "stat" parameters.
     */
    int currentIndex = 0;
    int postType = 0;

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onShown() {
        super.onShown();

        EventBus.getDefault().register(this);

        // The order matters: setupPager needs postList to compute the page count, and
        // selectCurrentPage needs the pager to exist.
        loadArguments();
        setupPager();
        selectCurrentPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void selectCurrentPage() {
        int targetIndex = findCurrentIndex();
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(targetIndex, false);
    }

    private void loadArguments() {

        this.currentPost = (VideoPost) getArgumentsSafe().getParcelable("arg_video_post");
        this.postList = getArgumentsSafe().getParcelableArrayList("arg_video_post_list");
        this.postType = getArgumentsSafe().getInt("post_type");


    }

    private void setupPager() {
        pager = new TabPager.Builder().setContainerFragment(this)
                .setContainerId(R.id.layout_content_container)
                .setPageCount(getPageCount())
                .setStartIndex(0)
                .setPageChangeListener(this)
                .setFragmentProvider(position -> getPageFragment(position))
                .build();
    }

    /**
     * With a null or empty list, the pager shows a single page holding currentPost.
     */
    private int getPageCount() {
        // With no list or an empty list, the pager shows a single page holding currentPost.
        return ListUtils.isListNotEmpty(postList) ? postList.size() : 1;
    }

    /**
     * Linear search by postId that also stores the hit in currentIndex. For ids [5, 9, 12] and a
     * current post with id 9, it sets and returns 1. When nothing matches it returns 0 and leaves
     * currentIndex unchanged. The loop variable shadows the currentPost field.
     */
    private int findCurrentIndex() {
        if (ListUtils.isListNotEmpty(postList) && currentPost != null) {
            final long postId = currentPost.postId;
            for (int i = 0, count = postList.size(); i < count; i++) {
                VideoPost currentPost = postList.get(i);
                if (currentPost != null && postId == currentPost.postId) {
                    currentIndex = i;
                    return i;
                }
            }
        }
        return 0;
    }

    private EasyFragment getPageFragment(int pos) {
        // With no list, or a position at or beyond the page count, the page falls back to
        // currentPost at position 0.
        if (!ListUtils.isListNotEmpty(postList) || pos >= getPageCount()) {
            return createDetailFragment(currentPost, 0);
        } else {
            return createDetailFragment(postList.get(pos), pos);
        }
    }

    private NormalVideoDetailView createDetailFragment(final VideoPost currentPost, final int position) {
        NormalVideoDetailView videoDetailView = new NormalVideoDetailView();
        videoDetailView.getArguments(true).putParcelable("arg_video_post", currentPost);

        // Only pages before the last get a next post. With 3 posts, position 1 gets post 2 and
        // position 2 gets none. With no list, the count is 1, so position 0 fails the test and
        // postList is never read.
        if (position < getPageCount() - 1) {
            VideoPost nextPost = postList.get(position + 1);
            videoDetailView.getArguments(true).putParcelable("arg_next_video_post", nextPost);
        }
        videoDetailView.getArguments(true).putInt("post_type", postType);
        videoDetailView.getArguments(true).putInt("arg_video_player_type", 1);
        videoDetailView.getArguments(true).putInt("arg_video_post_position", position);

        // This is recomputed from currentPost every time a page is built, so pages created after a
        // swipe get the index of whichever post is current at that moment.
        videoDetailView.getArguments(true).putInt("arg_video_post_current_position", findCurrentIndex());
        // only the initially opened page receives the stat parameters
        if (position == currentIndex) {
            HashMap<String, Object> params = (HashMap<String, Object>) getArgumentsSafe().getSerializable("stat");
            videoDetailView.getArguments(true).putSerializable("stat", params);

        }
        return videoDetailView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onPageSelected");
        // currentIndex always follows the selected page, but currentPost changes only when a list
        // exists.
        currentIndex = position;

        if (ListUtils.isListNotEmpty(postList)) {
            currentPost = postList.get(position);

            for (int i = 0, count = postList.size(); i < count; i++) {
                EasyFragment fragment = pager.getFragment(i);
                if (fragment == null) {
                    continue;
                }
                if (fragment instanceof NormalVideoDetailView) {
                    int videoPostPosition = ((NormalVideoDetailView) fragment).getVideoPostPosition();

                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("foreach videoPostPosition %d, mCurrentPosition = %d", videoPostPosition, currentIndex);
                    if (currentIndex == videoPostPosition) {
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("foreach equal continue videoPostPosition %d, mCurrentPosition = %d", videoPostPosition, currentIndex);
                    } else {
                        // Pages other than the selected one are also sent an event carrying the
                        // new current post and its position.
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("foreach not equal stop videoPostPosition %d, mCurrentPosition = %d", videoPostPosition, currentIndex);
                        ((NormalVideoDetailView) fragment).onPlayerStatusEvent(new VideoPostEvent(currentPost, position));
                    }
                }
            }


            EasyFragment currentFragment = pager.getFragment(position);
            // The selected page is cast without a type check. That cast holds because the fragment
            // provider returns only createDetailFragment results.
            if (currentFragment != null) {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("play videoPostPosition %d, mCurrentPosition = %d", position, currentIndex);
                ((NormalVideoDetailView) currentFragment).onPlayerStatusEvent(new VideoPostEvent(currentPost, position));
            }
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoNextNormalVideoDetailEvent(final EventMarkerOne event) {


        // The index is recomputed from currentPost by postId rather than read from currentIndex.
        // For example, on post 2 of 5 (index 1), the pager animates to index 2 and that page
        // receives position 2 through the pre-increment.
        int currentPageIndex = findCurrentIndex();
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onGotoNextNormalVideoDetailEvent currentPageIndex = %d", currentPageIndex);

        if (currentPageIndex < getPageCount() - 1) {

            pager.setCurrentItem(currentPageIndex + 1, true);
            EasyFragment fragment = pager.getFragment(currentPageIndex + 1);
            if (fragment != null) {
                ((NormalVideoDetailView) fragment).onPlayerStatusEvent(new VideoPostEvent(currentPost, ++currentPageIndex));
            }


        }

    }
}
