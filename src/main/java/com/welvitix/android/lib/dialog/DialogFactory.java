/*
 * All three factories go through create, and the other two only adapt the listener.
 */
package com.welvitix.android.lib.dialog;

import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.navigation.CommunityNavigator;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

/**
 * Login gates for actions that need an account. A logged-in user goes on at once, with false: no
 * login happened. Otherwise the login page opens, and the returned ConfirmDialog, run when the
 * page that asked is back on top, goes on with true once the login succeeded.
 */
public class DialogFactory {

    public interface OnResultListener {
        void onResult(boolean loggedInNow);
    }

    public interface OnLoginListener {
        void onLogin(boolean loggedInNow, long postId, long uid);
    }

    public static ConfirmDialog create(EasyFragmentActivity activity, OnResultListener listener) {
        // When the user is logged in, the listener runs synchronously before create returns, and
        // the returned dialog does nothing.
        if (UserSession.isLoggedIn()) {
            listener.onResult(false);
            return () -> {
            };
        }
        CommunityNavigator.showLogin(activity);
        // Login is checked again only when this runs, so if the user left without logging in, the
        // listener is never called.
        return () -> {
            if (UserSession.isLoggedIn()) {
                listener.onResult(true);
            }
        };
    }

    public static ConfirmDialog createConfirmDialog(EasyFragmentActivity activity, OnResultListener listener) {
        return create(activity, listener);
    }

    public static ConfirmDialog createLoginDialog(EasyFragmentActivity activity, OnLoginListener listener, long postId, long uid) {
        // Passes postId and uid through unchanged, so the caller gets them back with the result.
        return create(activity, loggedInNow -> listener.onLogin(loggedInNow, postId, uid));
    }
}
