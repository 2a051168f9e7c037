/*
 * Backs a game column screen. It loads the "selected" game list once and serves it by position,
 * wraps long titles onto two lines, and keeps an avatar binding current. The instance registers
 * with the default EventBus when constructed and unregisters in onViewDetached. In between, login
 * events bind the session avatar and logout events bind the default drawable. Until the list
 * request succeeds the count is 0 and every lookup returns null.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import com.welvitix.R;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.event.EventMarkerTwo;
import com.welvitix.android.module.community.event.LoginInfoHolder;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.support.api.ApiService2;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 游戏专题
 */
public class GameColumnViewModel extends BaseViewModel {

    /**
     * Binding key whose value is either a drawable resource id or an avatar URL string, so the
     * bound view must accept both kinds.
     */
    public static final String LOGGED_IN_USER_AVATAR = "logged_in_user_avatar";

    /**
     * Starts as an immutable empty list so the count and lookups work before loading. It is
     * replaced as a whole on success.
     */
    private List<BasicGameInfo> mBasicGameInfoList = Collections.emptyList();

    public GameColumnViewModel() {
        // Registers for login and logout events until its view is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        // Pairs with the register call in the constructor; otherwise the default bus keeps
        // delivering events to this instance and keeps holding it.
        EventBus.getDefault().unregister(this);
    }

    public void initData() {
        loadGameColumnList();

        setUserAvatar(true);
    }

    private void setUserAvatar(boolean isLogged) {
        // With isLogged false the session is never read, so the default drawable is always bound.
        UserInfo userInfo = isLogged? UserSession.getUserInfo(): null;
        if (userInfo == null || TextUtils.isEmpty(userInfo.avatarUrl)) {
            setBindingValue(LOGGED_IN_USER_AVATAR, R.drawable.default_avatar);
        } else {
            setBindingValue(LOGGED_IN_USER_AVATAR, userInfo.avatarUrl);
        }
    }

    private void loadGameColumnList() {
        setState("io_start");
        ApiService2.fetchGamesByType("selected", false)
                .subscribe(list -> {
                    mBasicGameInfoList = list;
                    setState("io_success");
                }, throwable -> handleLoadThrowable(0, false, throwable));
    }

    public BasicGameInfo getBasicGameInfo(int pos) {
        if (pos < 0 || pos >= mBasicGameInfoList.size()) {
            return null;
        }

        return mBasicGameInfoList.get(pos);
    }

    /**
     * Get the game title and wrap it if its length is greater than 12.
     */
    public String getGameTitle(int pos) {
        BasicGameInfo info = getBasicGameInfo(pos);
        return wrapTextIntoTwoLines(info.title);
    }

    public int getBasicGameInfoCount() {
        return mBasicGameInfoList.size();
    }

    /**
     * Titles of 12 or fewer characters come back only trimmed. A longer title with no space is cut
     * at the middle with a hyphen: ABCDEFGHIJKLMN (14 characters) becomes ABCDEFG-, newline,
     * HIJKLMN. With spaces, the search steps outward from the middle, checking left before right,
     * and the nearest space becomes a newline. Clash of the Titans (19 characters, middle 9) finds
     * the space at 8 and gives Clash of, newline, the Titans.
     */
    private static String wrapTextIntoTwoLines(String text) {
        text = text.trim();
        if (text.length() > 12) {
            int midPos = text.length() / 2;

            if (text.indexOf(' ') == -1) {
                text = text.substring(0, midPos) + "-\n" + text.substring(midPos, text.length());

            } else {
                int posL = midPos;
                int posR = midPos;

                while (posL >= 0 && posR < text.length()) {
                    if (text.charAt(posL) == ' ') {
                        posR = posL;
                        break;
                    } else {
                        --posL;
                    }

                    if (text.charAt(posR) == ' ') {
                        break;
                    } else {
                        ++posR;
                    }
                }

                text = text.substring(0, posR) + "\n" + text.substring(posR+1, text.length());
            }
        }

        return text;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginInfoHolder event) {
        setUserAvatar(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(EventMarkerTwo event) {
        setUserAvatar(false);
    }
}
