/*
 * Turns an Action into a running platform request: send posts work to the main thread, where a
 * platform object is created from a class name built out of the action's platform name. The
 * platform is then recorded in platforms under the sequence number and also as current.
 * getPlatform finds it by sequence number, notifyResult drops that entry, and handleIntent
 * forwards returned intents to current until reset clears it. An unknown platform ends the action
 * at once through ActionManager with error code 10109.
 */
package com.uc.share.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uc.share.action.Action;
import com.uc.share.action.ActionManager;
import com.uc.share.action.ActionRet;
import com.uc.share.error.CustomCodeException;
import com.uc.share.platform.Platform;
import com.uc.share.util.ShareUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the platform an action names and starts the action on it, on the main thread. The
 * platform is kept under the action's sequence number until its result is posted.
 */
public final class ActionSender {

    private static ActionSender instance = null;
    private static Handler handler = null;

    /**
     * Entries are added on the main thread, but static methods with no thread check read and
     * remove them, hence a concurrent map.
     */
    private static final ConcurrentHashMap<Integer, Platform> platforms =
            new ConcurrentHashMap<Integer, Platform>();

    /**
     * The platform of the action started last, which receives redirects back into the app.
     */
    private static volatile Platform current = null;

    public static ActionSender getInstance() {
        if (instance == null) {
            synchronized (ActionSender.class) {
                if (instance == null) {
                    instance = new ActionSender();
                }
            }
        }
        return instance;
    }

    public static void init() {
        if (handler == null) {
            synchronized (ActionSender.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    public static void send(final Action action) {
        // Creates the main-thread handler on first use, so send works without an earlier explicit
        // init call.
        init();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String name = action.getPlatformName();
                Platform platform = null;
                // A missing class and a failed creation both leave platform null and take the
                // failure path below.
                if (ShareUtils.hasPlatformClass(name)) {
                    platform = ShareUtils.newPlatform(getPlatformClassName(name));
                }
                if (platform == null) {
                    CustomCodeException error = new CustomCodeException(name, 10109, "SDK没有该功能，请检查打包是否选择正确");
                    // Reports failure with the action's type and sequence number so the waiting
                    // request can be matched; nothing is stored in platforms.
                    ActionManager.finish(ActionRet.Result.create(name, action.getType(), action.getId(),
                            "result_failed", error.getPlatformErrorInfo()));
                    return;
                }
                platforms.put(action.getId(), platform);
                // A later send replaces current, so only the most recently started action receives
                // redirected intents.
                current = platform;
                platform.startAction(action);
            }
        });
    }

    public static Platform getPlatform(int key) {
        return platforms.get(key);
    }

    /**
     * Passes an intent that came back from another app (such as Line's redirect) to the platform
     * waiting for it.
     */
    public static void handleIntent(Intent intent) {
        Platform platform = current;
        if (platform != null) {
            platform.onNewIntent(intent);
        }
    }

    public static void reset() {
        current = null;
    }

    public static void notifyResult(int seqNum) {
        platforms.remove(seqNum);
    }

    private static String getPlatformClassName(String name) {
        if ("WhatsApp".equals(name)) {
            return "com.uc.share.platform.WhatsAppPlatfrom";
        }
        // Example: name "Foo" gives com.uc.share.platform.FooPlatform; one name is mapped by hand
        // above.
        return "com.uc.share.platform." + name + "Platform";
    }
}
