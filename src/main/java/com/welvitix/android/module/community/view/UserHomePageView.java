/*
 * Shows a user's profile as an animated dialog: name, avatar, like count, a follow button and
 * three tabs for videos, followers and following. getArgs reads the UserInfo, and initView binds
 * the header views, subscribes to view model results, builds the tabs and fills everything from
 * the argument. initData then asks for fresh info for that uid. An io_success result replaces
 * userInfo and refills the header, while io_follow_success only updates the button. The view
 * registers on EventBus in onShow and unregisters in onDestroy, so an UpdateUserInfoEvent from the
 * list tabs triggers another info request.
 */
package com.welvitix.android.module.community.view;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.FollowView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.component.AppBarOffsetListener;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.widget.TabPager;
import com.welvitix.android.lib.widget.slidingtab.SlidingTabLayout;
import com.welvitix.android.module.community.event.UpdateUserInfoEvent;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.vm.UserHomePageViewModel;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.contrib.fragment.helper.ToolbarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DialogLayout(layout = R.layout.fragment_user_home_page)
public class UserHomePageView extends AnimationSimpleBaseView<UserHomePageViewModel> implements ViewPager.OnPageChangeListener {

    @BindViewId(id = R.id.st_home_page_tabs)
    private SlidingTabLayout tabLayout;
    @BindViewId(id = R.id.tv_home_page_name)
    private FontTextView nameText;
    @BindViewId(id = R.id.iv_home_page_avatar)
    private ImageView avatarView;
    @BindViewId(id = R.id.tv_home_page_like_num)
    private FontTextView likeNumText;
    @BindViewId(id = R.id.fv_follow)
    private FollowView followView;
    @BindViewId(id = R.id.ll_container)
    private AppBarLayout appBarLayout;
    @BindViewId(id = R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Holds the current follow relation. Values 1 and 2 give an icon-only button, and any other
     * value shows the labelled follow button.
     */
    private int followType;
    private TabPager tabPager;
    private UserInfo userInfo;

    @Override
    public void onShow() {
        super.onShow();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean canSwipeToHide() {
        return true;
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        // initData, the follow dialog, the event handler and every tab read userInfo.uid, so this
        // argument has to be present.
        userInfo = (UserInfo) getArgumentsSafe().get("user_info");
    }

    @Override
    protected void initView() {
        super.initView();
        // The binder keys are registered here. refreshUserInfo later pushes plain values under the
        // same three keys.
        helper.bind("view_user_name", new TextViewBinder(nameText));
        helper.bind("view_user_avatar", ImageOptions.avatarOptions(avatarView));
        helper.bind("view_like_num", new TextViewBinder(likeNumText));
        bindStateObservers();
        StatTags.setPageName(followView, "relation");
        // setupTabs must run before refreshUserInfo, which reads the tab title views it creates.
        setupTabs();
        refreshUserInfo();
    }

    @Override
    protected void onAnimationProgress(float fraction) {
        super.onAnimationProgress(fraction);
        // The app bar fades in step with the open animation, going from fraction 0 to 1.
        appBarLayout.setAlpha(fraction);
    }

    @Override
    protected View getAnimatedTarget() {
        return avatarView;
    }

    @Override
    protected void initData() {
        super.initData();
        helper.getViewModel().requestUserInfo(userInfo.uid);
    }

    @Override
    protected void initActions() {
        super.initActions();
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
        ToolbarHelper.setup(toolbar, true, R.drawable.ic_navigation_back, v -> getEasyFragmentActivity().onBackPressed());
        helper.setOnClickListener(R.id.fv_follow, view -> {
            // The stat state is "follow" when getFollowAction(followType) returns 1 and "unfollow"
            // otherwise. It is attached to the view as params before the dialog opens.
            String state = 1 == FollowersInfo.getFollowAction(followType)
                    ? "follow" : "unfollow";
            HashMap map = new HashMap<>();
            map.put("state", state);
            StatTags.setParamsTag(view, map);
            onFollowClick(view);
        });
    }

    private void onFollowClick(View appearedView) {
        // A confirmed dialog only re-requests the user info. Any other result sends the follow
        // action derived from followType for this uid.
        ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), confirmed -> {
            if (confirmed) {
                helper.getViewModel().requestUserInfo(userInfo.uid);
            } else {
                helper.getViewModel().handleFollowAction(userInfo.uid, FollowersInfo.getFollowAction(followType));
            }
        });
        helper.showDialog(dialog);
    }

    private void bindStateObservers() {
        // Four keys are observed, but only io_success and io_follow_success are acted on; io_start
        // and io_fail fall through.
        helper.observe("io_start", "io_success", "io_fail", "io_follow_success")
                .subscribe((key, value) -> {
                    if ("io_success".equals(key)) {
                        // A value that is not a UserInfo is ignored, so userInfo keeps its
                        // previous content.
                        if (value != null && value instanceof UserInfo) {
                            userInfo = (UserInfo) value;
                            refreshUserInfo();
                        }
                    } else if ("io_follow_success".equals(key)) {
                        // The value is unboxed to int, so this key is expected to carry an
                        // Integer.
                        followType = (int) value;
                        updateFollowButton();
                    }
                });
    }

    private void updateFollowButton() {
        // For example, 2 shows only the friend icon, and 0 shows the follow icon with a 7 dp gap,
        // the follow string at 12 sp and colour ffffff.
        if (followType == 1) {
            followView.setIconAndText(R.drawable.ic_follow_small, 0.0F, "", 0.0F, 0);
        } else if (followType == 2) {
            followView.setIconAndText(R.drawable.ic_friend2, 0.0F, "", 0.0F, 0);
        } else {
            followView.setIconAndTextRes(R.drawable.ic_follow2, ScreenUtil.dpToPx(7.0F), R.string.follow
                    , ScreenUtil.spToPx(getEasyFragmentActivity(), 12.0F), getResources().getColor(R.color.color_ffffff));
        }
    }

    private void refreshUserInfo() {
        if (this.userInfo != null) {
            helper.bind("view_user_name", "" + this.userInfo.nickname);
            helper.bind("view_user_avatar", this.userInfo.avatarUrl);
            helper.bind("view_like_num", String.valueOf(this.userInfo.likeNum));

            // The three title views are in tab order, matching createTabFragment: 0 is videos, 1
            // is fans, 2 is following.
            List<TextView> views = tabLayout.getmTitleViews0();
            TextView videoNumText = views.get(0);
            TextView fansNumText = views.get(1);
            TextView followNumText = views.get(2);

            videoNumText.setText(String.valueOf(userInfo.videoNum));
            fansNumText.setText(String.valueOf(userInfo.fansNum));
            followNumText.setText(String.valueOf(userInfo.followNum));

            // The server's followType replaces any value set by an earlier io_follow_success
            // result.
            followType = userInfo.followType;
            updateFollowButton();

            long currentUid = UserSession.getUserId();
            // The follow button is hidden when the profile belongs to the signed-in user.
            followView.setVisibility(currentUid == userInfo.uid ? View.GONE : View.VISIBLE);
        }
    }

    private void setupTabs() {
        // The pager has three pages, and each one's fragment comes from createTabFragment by
        // position. This view receives page change callbacks for stat tracking.
        tabPager = new TabPager.Builder()
                .setContainerFragment((EasyFragment) UserHomePageView.this)
                .setContainerId(R.id.layout_content_container)
                .setPageCount(3)
                .setPageChangeListener(this)
                .setFragmentProvider((position) -> createTabFragment(position))
                .build();
        // Each tab uses the custom header layout, with one text id for the title and one for the
        // count that refreshUserInfo fills in.
        tabLayout.setCustomTabView(R.layout.layout_nav_header, R.id.user_tab_title, R.id.user_follow_num, 0);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator colour, read from the application context.
                return AppContextProvider.getContext().getResources().getColor(R.color.color_f5a623);
            }

            @Override
            public int getDividerColor(int position) {
                // Returning 0 gives every divider a fully transparent colour.
                return 0;
            }
        });
        tabLayout.setIndicatorLineHeight(ScreenUtil.dpToPx(3.0F));
        tabLayout.setIndicatorLineWidth(ScreenUtil.dpToPx(50.0F));
        tabLayout.setIndicatorStyle(true, 2.5f, 2.5f);
        tabLayout.setViewPager(tabPager.getViewPager());

    }

    private EasyFragment createTabFragment(int position) {
        // Any position outside 0 to 2 returns null.
        BaseInnerView mFragment = null;
        switch (position) {
            case 0:
                Bundle videoBundle = new Bundle();
                videoBundle.putLong("key_uid", userInfo.uid);
                // Only the videos tab gets key_style true. All three tabs receive the profile's
                // uid under key_uid.
                videoBundle.putBoolean("key_style", true);
                mFragment = new UserVideosView();
                mFragment.setArguments(videoBundle);
                break;
            case 1:
                Bundle followerBundle = new Bundle();
                followerBundle.putLong("key_uid", userInfo.uid);
                mFragment = new UserFollowersView();
                mFragment.setArguments(followerBundle);
                break;
            case 2:
                Bundle followingBundle = new Bundle();
                followingBundle.putLong("key_uid", userInfo.uid);
                mFragment = new UserFollowingView();
                mFragment.setArguments(followingBundle);
                break;
        }
        return mFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A position outside 0 to 2 leaves the action null, and the record is sent with it anyway.
        String action = null;
        if (position == 0) {
            action = "tab_video";
        } else if (position == 1) {
            action = "tab_follower";
        } else if (position == 2) {
            action = "tab_following";
        }
        ViewTracker.getPageRecord("click")
                .page("user_home_page")
                .action(action)
                .send();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onShow.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event is handled on the main thread, and each one re-requests info for the profile's
     * uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        helper.getViewModel().requestUserInfo(userInfo.uid);
    }
}
