/*
 * Static state read lazily from the preferences on the first use of any accessor. The setters
 * write the memory copy and the preferences together. isLoggedIn depends on the session id alone;
 * the user info may be present or absent on its own.
 */
package com.welvitix.android.common.manager;

import android.text.TextUtils;

import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.support.api.JsonParser2;

/**
 * The signed-in account: the session id the server gave at login and the user it belongs to.
 * Both are kept in the preferences, so a login outlives the process until logout.
 */
public class UserSession {

    private static final String KEY_SESSION_ID = "key_session_id";
    private static final String KEY_USER_INFO = "key_user_info";

    private static String sessionId;
    private static UserInfo userInfo;
    /**
     * Set before the reads, so load runs at most once per process.
     */
    private static boolean loaded;

    private static synchronized void load() {
        if (!loaded) {
            loaded = true;
            sessionId = SharedPrefsUtil.getString(KEY_SESSION_ID);
            String json = SharedPrefsUtil.getString(KEY_USER_INFO);
            // An empty or missing entry leaves userInfo null.
            userInfo = TextUtils.isEmpty(json) ? null : JsonParser2.getInstance().fromJson(json, UserInfo.class);
        }
    }

    public static boolean isLoggedIn() {
        load();
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * "" when no one is logged in.
     */
    public static String getSessionId() {
        load();
        return sessionId == null ? "" : sessionId;
    }

    public static synchronized void setSessionId(String id) {
        load();
        sessionId = id;
        // A null id is stored as "", which isLoggedIn treats as logged out.
        SharedPrefsUtil.saveString(KEY_SESSION_ID, id == null ? "" : id);
    }

    public static UserInfo getUserInfo() {
        load();
        return userInfo;
    }

    public static synchronized void setUserInfo(UserInfo info) {
        load();
        userInfo = info;
        // A null user is stored as "", which load reads back as null.
        SharedPrefsUtil.saveString(KEY_USER_INFO, info == null ? "" : JsonParser2.getInstance().toJson(info));
    }

    /**
     * 0 when no user is known.
     */
    public static long getUserId() {
        UserInfo info = getUserInfo();
        // The uid is read from the cached user, so it follows the last setUserInfo or the stored
        // JSON.
        return info == null ? 0 : info.uid;
    }

    public static synchronized void logout() {
        // Both entries are cleared in memory and in the preferences, so the next process also
        // starts logged out.
        setSessionId(null);
        setUserInfo(null);
    }
}
