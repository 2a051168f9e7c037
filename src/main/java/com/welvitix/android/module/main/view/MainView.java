/*
 * Hosts the app's main screen: a three-page tab pager with matching tab labels, plus a slide-out
 * personal-center drawer whose content is inflated only once and on first need. onShow builds the
 * pager, attaches the drawer listener, schedules drawer inflation 800 ms later and registers for
 * EventBus events; onDestroy undoes the registration. Once inflated, the drawer's views are bound
 * to string keys, user data is requested from the SidebarViewModel, and the results come back on
 * observed topics and are written to those same keys. UserSession.isLoggedIn decides which drawer
 * views are visible and whether data is requested at all.
 */
package com.welvitix.android.module.main.view;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.widget.TabPager;
import com.welvitix.android.module.community.event.EventMarkerThree;
import com.welvitix.android.module.community.event.EventMarkerTwo;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.UnReadMessage;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.view.CategoryView;
import com.welvitix.android.module.community.view.GameColumnView;
import com.welvitix.android.module.community.view.HomeView;
import com.welvitix.android.module.community.vm.SidebarViewModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主容器
 */
@DialogLayout(R.layout.fragment_main)
public class MainView extends SimpleBaseView<SidebarViewModel> implements ViewPager.OnPageChangeListener {

    /**
     * Used only to index tabTitles; the right tab uses the literal 2, so tab order is fixed as
     * home, column, category.
     */
    private static final int LEFT_TAB_INDEX = 0;
    private static final int CENTER_TAB_INDEX = 1;

    /**
     * Each tab's selected flag is kept in step with the pager page, so that exactly one of the
     * three is selected after onPageSelected runs.
     */
    @BindViewId(R.id.tab_left)
    FontTextView tabLeft;
    @BindViewId(R.id.tab_center)
    FontTextView tabCenter;
    @BindViewId(R.id.tab_right)
    FontTextView tabRight;
    /**
     * Required, unlike the drawer fields below, because setupDrawerListener and closeDrawer call
     * it directly.
     */
    @BindViewId(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    // slide menu
    @BindViewId(value = R.id.personal_center_name, optional = true)
    private FontTextView personalCenterName;

    /**
     * These drawer fields are read only by the refresh, update and reset methods.
     */
    @BindViewId(value = R.id.iv_personal_center_avatar, optional = true)
    private ImageView personalCenterAvatar;
    @BindViewId(value = R.id.tv_personal_video_num, optional = true)
    private TextView personalVideoNum;
    @BindViewId(value = R.id.personal_follow_num, optional = true)
    private TextView personalFollowNum;
    @BindViewId(value = R.id.personal_following_num, optional = true)
    private TextView personalFollowingNum;

    @BindViewId(value = R.id.personal_notice_follow, optional = true)
    private FontTextView personalNoticeFollow;
    @BindViewId(value = R.id.personal_like, optional = true)
    private FontTextView personalLike;
    @BindViewId(value = R.id.personal_login_iv, optional = true)
    private AppCompatImageView personalLoginIcon;
    @BindViewId(value = R.id.personal_login_btn, optional = true)
    private FontTextView personalLoginBtn;

    @BindViewId(value = R.id.iv_default_avatar, optional = true)
    private ImageView defaultAvatar;
    @BindViewId(value = R.id.tv_sign, optional = true)
    private FontTextView signText;
    @BindViewId(value = R.id.ll_drawer_tab_layout, optional = true)
    private LinearLayout drawerTabLayout;



    /**
     * Null until initDrawerLayout runs; the null check there makes inflation happen once,
     * whichever caller gets there first.
     */
    private View drawerView;

    private TabPager tabPager;

    private Disposable subscription;


    // 标签标题
    private int[] tabTitles = new int[]{R.string.tab_home, R.string.tab_column, R.string.tab_category};

    /**
     * The order matters: the pager and tab labels come first, then the drawer listener. The drawer
     * content is built 800 ms later unless a drag, the menu event or closeDrawer builds it
     * earlier; the later call then does nothing.
     */
    @Override
    public void onShow() {
        super.onShow();
        // init view pager
        initViewPager();
        // 初始化drawerLayout日志侦听器
        setupDrawerListener();
        // 延迟初始化侧边栏布局
        postDelaySafe(this::initDrawerLayout, 800L);
        // 注册事件总线
        registerEventBus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * 关闭抽屉布局
     */
    private void closeDrawer() {
        // 确保侧边栏已初始化
        initDrawerLayout();

        // Passing false closes the drawer without the slide animation.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView, false);
        }
    }

    @Subscribe
    public void onMenuEntranceClickEvent(EventMarkerThree event) {
        // The drawer must be inflated before openDrawer, because drawerView is null until then.
        initDrawerLayout();
        // 打开个人中心抽屉
        drawerLayout.openDrawer(drawerView);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private void setupDrawerListener() {

        // onDrawerSlide is intentionally empty; only the open, close and dragging transitions
        // matter here.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // 抽屉打开
                ViewTracker.event("click")
                        .module("slide_menu")
                        .page("home")
                        .param("state", "mene_open")
                        .send();

                // Runs on every open, so the drawer's visibility and counts reflect any login or
                // logout that happened while it was closed.
                refreshLoginState();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // 抽屉关闭
                ViewTracker.event("click")
                        .module("slide_menu")
                        .page("home")
                        .param("state", "menu_close")
                        .send();

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // 开始拖动时初始化侧边栏布局
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    // Building on STATE_DRAGGING means the panel exists before the user's swipe
                    // can reveal an empty drawer.
                    initDrawerLayout();
                }
            }
        });
    }

    private void initDrawerLayout() {
        if (drawerView == null) {
            // The view is inflated with attach set to false and then added by hand, so
            // drawerLayout receives it as a new child.
            drawerView = lazyInitializeLayout(R.layout.drawer_layout, drawerLayout, false);
            drawerLayout.addView(drawerView);
            // 初始化侧边栏的点击事件
            initMenuClicks();
            // 视图绑定
            bindUserViews();
            // bindUserViews must run first, because refreshLoginState writes the "login_iv" and
            // "view_login_btn" keys that it sets up.
            refreshLoginState();
            subscribeUserEvents();
        }
    }

    private void initViewPager() {
        // tab
        List<String> tabStrings = new ArrayList<>();
        for (int tab : tabTitles) {
            tabStrings.add(getString(tab));
        }
        // Three pages with an off-screen limit of 3 keeps every page alive once created; this view
        // itself is the page-change listener.
        tabPager = new TabPager.Builder()
                .setContainerFragment((EasyFragment) this)
                .setContainerId(R.id.layout_content_container)
                .setPageCount(3)
                .setOffscreenPageLimit(3)
                .setPageChangeListener((ViewPager.OnPageChangeListener) this)
                .setFragmentProvider(tabIndex -> {
                    BaseInnerView baseInnerView = null;
                    // Indices 0 to 2 map to home, column and category; any other index returns
                    // null, which setPageCount(3) keeps from happening.
                    switch (tabIndex) {
                        case 0:
                            baseInnerView = new HomeView();
                            break;
                        case 1:
                            baseInnerView = new GameColumnView();
                            break;

                        case 2:
                            baseInnerView = new CategoryView();
                            break;
                    }
                    return baseInnerView;
                })
                .build();
        initTabClicks();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Logs a page view for the chosen tab, then sets the selected flag so only that tab is
     * highlighted; a position outside 0 to 2 changes nothing.
     */
    @Override
    public void onPageSelected(int position) {
        EasyFragmentLogger.debug("onPageSelected position = %d", position);
        if (position == 0) {
            ViewTracker.pageView("home", "tab");
        } else if (position == 1) {
            ViewTracker.pageView("game_column_page", "tab");
        } else if (position == 2) {
            ViewTracker.pageView("category", "tab");
        }

        if (position == 0) {
            tabLeft.setSelected(true);
            tabCenter.setSelected(false);
            tabRight.setSelected(false);
        } else if (position == 1) {
            tabLeft.setSelected(false);
            tabCenter.setSelected(true);
            tabRight.setSelected(false);
        } else if (position == 2) {
            tabLeft.setSelected(false);
            tabCenter.setSelected(false);
            tabRight.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The left tab starts selected to match the pager's first page; tab labels come from the same
     * tabTitles array the pager titles use.
     */
    private void initTabClicks() {
        final ViewPager pager = tabPager.getViewPager();

        tabLeft.setSelected(true);
        tabLeft.setText(tabTitles[LEFT_TAB_INDEX]);
        tabCenter.setText(tabTitles[CENTER_TAB_INDEX]);
        tabRight.setText(tabTitles[2]);
        // Each click selects only the clicked tab; clearing the other two is left to
        // onPageSelected when the page actually changes.
        $.setOnClick(R.id.tab_left, v -> {
            pager.setCurrentItem(0);
            tabLeft.setSelected(true);
        });
        $.setOnClick(R.id.tab_center, v -> {
            pager.setCurrentItem(1);
            tabCenter.setSelected(true);

        });
        $.setOnClick(R.id.tab_right, v -> {
            pager.setCurrentItem(2);
            tabRight.setSelected(true);
        });

    }

    private void initMenuClicks() {

        $.setOnClick(R.id.layout_slide_menu, view -> {
        });

        // 粉丝
        $.setOnClick(R.id.personal_followers, v -> {
            // The callback navigates and closes the drawer whatever confirm holds; only a true
            // confirm triggers a refresh of the personal data.
            ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), (confirm) -> {
                CommunityNavigator.showMyFollowers(getEasyFragmentActivity());
                closeDrawer();
                if (confirm) {
                    requestPersonalData();
                }
            });
            $.show(dialog);
        });
        // 关注
        $.setOnClick(R.id.personal_following, v ->{
            ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), (confirm) -> {
                CommunityNavigator.showMyFollowing(getEasyFragmentActivity());
                closeDrawer();
                if (confirm) {
                    requestPersonalData();
                }
            });
            $.show(dialog);
        });
        // 消息
        $.setOnClick(R.id.personal_notice, v -> {
            // Unlike followers and following, the notices path never refreshes personal data after
            // the dialog.
            ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), (confirm) -> {
                CommunityNavigator.showNotices(getEasyFragmentActivity());
                closeDrawer();
            });
            $.show(dialog);
        });
        // 视频
        $.setOnClick(R.id.personal_video, v -> {
            openPersonalVideo();
        });
        // 图片
        $.setOnClick(R.id.personal_picture, v -> {
            ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), (confirm) -> {
                CommunityNavigator.showPictureList(getEasyFragmentActivity());
                closeDrawer();
                if (confirm) {
                    requestPersonalData();
                }
            });
            $.show(dialog);
        });
        // 设置
        $.setOnClick(R.id.personal_setting, v -> {
            // Settings, feedback and about navigate directly, with no dialog, and then close the
            // drawer.
            CommunityNavigator.showSettings(getEasyFragmentActivity());
            closeDrawer();
        });
        // 反馈
        $.setOnClick(R.id.personal_feedback, v -> {
            CommunityNavigator.showFeedback(getEasyFragmentActivity());
            closeDrawer();

        });
        // 关于
        $.setOnClick(R.id.personal_about, v -> {
            CommunityNavigator.showAbout(getEasyFragmentActivity());
            closeDrawer();
        });
        // 登录注销
        $.setOnClick(R.id.personal_out, v -> {
            // The same button signs out when a session exists and otherwise starts the login flow.
            if (UserSession.isLoggedIn()) {
                CommunityNavigator.showLogout(getEasyFragmentActivity());
            } else {
                // 显示登录提示
                showLoginPrompt();
            }

        });
        // 登录
        $.setOnClick(R.id.iv_personal_center_avatar, v -> {
            // Both avatar views act only while logged out; a tap while logged in does nothing.
            if (!UserSession.isLoggedIn()) {
                // 显示登录提示
                showLoginPrompt();
            }
        });
        $.setOnClick(R.id.iv_default_avatar, v -> {
            if (!UserSession.isLoggedIn()) {
                // 显示登录提示
                showLoginPrompt();
            }
        });
        $.setOnClick(R.id.ll_personal_video, v -> {
            openPersonalVideo();
        });

    }

    /**
     * Shared by the personal_video and ll_personal_video clicks, so both open the same dialog and
     * the same refresh rule.
     */
    private void openPersonalVideo() {
        ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), (confirm) -> {
            CommunityNavigator.showMyVideos(getEasyFragmentActivity());
            closeDrawer();
            if (confirm) {
                requestPersonalData();
            }
        });
        $.show(dialog);
    }

    /**
     * The two branches are mirror images: logged in shows the avatar, name and tab row, hides the
     * default avatar and sign text, and requests fresh data; logged out does the reverse and
     * requests nothing.
     */
    private void refreshLoginState() {

        if (UserSession.isLoggedIn()) {
            requestPersonalData();
            $.setValue("login_iv", R.drawable.ic_logout_normal);
            $.setValue("view_login_btn", getResources().getString(R.string.drawer_sign_out));
            personalCenterAvatar.setVisibility(View.VISIBLE);
            personalCenterName.setVisibility(View.VISIBLE);
            drawerTabLayout.setVisibility(View.VISIBLE);
            defaultAvatar.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
        } else {
            $.setValue("login_iv", R.drawable.ic_signin);
            $.setValue("view_login_btn", getResources().getString(R.string.drawer_sign_in));
            personalCenterAvatar.setVisibility(View.GONE);
            personalCenterName.setVisibility(View.GONE);
            drawerTabLayout.setVisibility(View.GONE);
            defaultAvatar.setVisibility(View.VISIBLE);
            signText.setVisibility(View.VISIBLE);
        }
    }

    private void showLoginPrompt() {
        CommunityNavigator.showLogin(getEasyFragmentActivity());
        // Login happens on another screen, so the state is checked again when this view resumes,
        // and the drawer refreshes only if login succeeded.
        $.runOnResume(() -> {
            if (UserSession.isLoggedIn()) {
                refreshLoginState();
            }
        });
    }

    /**
     * These keys must match the strings passed to setValue elsewhere in this class; the avatar key
     * uses ImageOptions.avatarOptions rather than a plain text binder.
     */
    private void bindUserViews() {
        $.bind("user_name", new TextViewBinder(personalCenterName));
        $.bind("user_avatar", ImageOptions.avatarOptions(personalCenterAvatar));
        $.bind("view_video_num", new TextViewBinder(personalVideoNum));
        $.bind("follower_num", new TextViewBinder(personalFollowNum));
        $.bind("following_num", new TextViewBinder(personalFollowingNum));
        // 消息
        $.bind("notice_follow", new TextViewBinder(personalNoticeFollow));
        $.bind("notice_like", new TextViewBinder(personalLike));
        // 登录
        $.bind("login_iv", new ImageViewBinder(personalLoginIcon));
        $.bind("view_login_btn", new TextViewBinder(personalLoginBtn));

    }

    /**
     * 请求用户数据
     */
    private void requestPersonalData() {
        // Both replies arrive asynchronously on the "io_userinfo_success" and "io_unread_success"
        // topics that subscribeUserEvents observes.
        $.getViewModel().requestUserInfo();
        $.getViewModel().requestUnReadEvent();
    }

    /**
     * 用户信息与未读消息订阅
     */
    private void subscribeUserEvents() {
        // The payload's type depends on the topic: a UserInfo for the user-info topic and an
        // UnReadMessage for the unread topic, and each is cast to match.
        $.observe(new String[] { "io_userinfo_success",
                "io_unread_success" })
                .subscribe((topic, o) -> {
                    if ("io_userinfo_success".equals(topic)) {
                        // 用户信息
                        updateUserInfo((UserInfo) o);
                    } else if ("io_unread_success".equals(topic)) {
                        // 未读消息
                        updateUnreadCounts((UnReadMessage) o);

                    }
                });
    }

    /**
     * A zero count hides the badge; a non-zero count shows it with a plus prefix, so
     * followUnreadCount 3 becomes "+3".
     */
    private void updateUnreadCounts(UnReadMessage count) {
        // 新增关注
        if (count.followUnreadCount != 0) {
            personalNoticeFollow.setVisibility(View.VISIBLE);
            $.setValue("notice_follow", "+" + count.followUnreadCount);
        } else {
            personalNoticeFollow.setVisibility(View.GONE);
        }
        // 加赞
        if (count.likeUnreadCount != 0) {
            personalLike.setVisibility(View.VISIBLE);
            $.setValue("notice_like", "+" + count.likeUnreadCount);
        } else {
            personalLike.setVisibility(View.GONE);
        }
    }

    private void updateUserInfo(UserInfo userInfo) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing nickname shows the
        // sign-in string instead.
        $.setValue("user_name", TextUtils.isEmpty(userInfo.nickname) ? getString(R.string.drawer_sign_in) : userInfo.nickname);
        // Each count is turned into a string before being stored; a videoNum of 12 becomes "12".
        $.setValue("view_video_num", "" + userInfo.videoNum);
        $.setValue("follower_num", String.valueOf(userInfo.fansNum));
        $.setValue("following_num", String.valueOf(userInfo.followNum));

        $.setValue("user_avatar", userInfo.avatarUrl);
    }

    private void resetUserInfo() {
        // The session is cleared first, so the refreshLoginState call at the end can take its
        // logged-out branch if UserSession.isLoggedIn now returns false.
        UserSession.logout();
        $.setValue("user_avatar", R.drawable.default_avatar);
        $.setValue("user_name", getString(R.string.drawer_sign_in));
        $.setValue("view_video_num", "0");
        $.setValue("follower_num", "0");
        $.setValue("following_num", "0");
        $.setValue("login_iv", R.drawable.ic_signin);
        $.setValue("view_login_btn", getResources().getString(R.string.drawer_sign_in));
        // 消息
        personalNoticeFollow.setVisibility(View.GONE);
        personalLike.setVisibility(View.GONE);
        refreshLoginState();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Tracks time on whichever tab page is current; onResume resumes the same page's tracking.
        ViewTracker.pauseView(tabPager.getCurrentFragment());
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewTracker.resumeView(tabPager.getCurrentFragment());

    }

    @Override
    public void onUncover() {
        super.onUncover();
        // Runs when another screen covering this one goes away, for example after a menu item
        // navigates elsewhere, so the drawer is closed without animation on return.
        closeDrawer();
    }

    @Subscribe
    public void onUpdateLogoutStateEvent(EventMarkerTwo event) {
        // Triggered through EventBus by an EventMarkerTwo event; it clears the session and puts
        // the drawer into its signed-out state.
        resetUserInfo();
    }
}
