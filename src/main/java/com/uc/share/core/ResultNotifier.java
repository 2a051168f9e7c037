/*
 * Connects callers to ActService. send lets the listener adjust the arguments, assigns a rising
 * sequence number, stores the listener and share params under it, then starts ActService with the
 * arguments plus seqNum. Results come back as messages to the main-thread handler from getHandler.
 * Each result is matched by seqNum and removed from pending, so a listener fires at most once,
 * then routed to onSuccess, onCancel or onFailed. getHandler returns null until init or send has
 * run.
 */
package com.uc.share.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uc.share.action.ActService;
import com.uc.share.action.ActionRet;
import com.uc.share.bean.ShareParams;
import com.uc.share.open.OnActionListener;
import com.uc.share.open.OnShareActionListener;
import com.uc.share.open.ShareSdk;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers each request, hands it to ActService and, when its result comes back, calls the
 * listener that was given with it on the main thread.
 */
public final class ResultNotifier {

    private static ResultNotifier instance = null;
    private static Handler handler = null;

    /**
     * Starts at 0 and incrementAndGet hands out 1 first, so 0 is never used, which Action.isValid
     * rejects.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);
    /**
     * One entry per request in flight; an entry stays until a result with its seqNum arrives.
     */
    private static final ConcurrentHashMap<Integer, Pending> pending =
            new ConcurrentHashMap<Integer, Pending>();

    public static ResultNotifier getInstance() {
        if (instance == null) {
            synchronized (ResultNotifier.class) {
                if (instance == null) {
                    instance = new ResultNotifier();
                }
            }
        }
        return instance;
    }

    public static void init() {
        if (handler == null) {
            synchronized (ResultNotifier.class) {
                if (handler == null) {
                    handler = new NotifyHandler(Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * Message 1 carries an ActionRet.Result.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * args holds actionId, platformName and, for a share, shareParam. The listener may change
     * them first through its pre-action hooks.
     */
    public final void send(Bundle args, OnActionListener listener) {
        init();
        String platformName = args.getString("platformName");
        // A null return from onPreAction means the original args are used as given.
        Bundle data = listener.onPreAction(platformName, args);
        if (data == null) {
            data = args;
        }
        // Only share requests carry shareParam; for a login, params stays null and only
        // onPreAction runs.
        ShareParams params = data.getParcelable("shareParam");
        if (params != null && listener instanceof OnShareActionListener) {
            ShareParams changed = ((OnShareActionListener) listener).onPreShareAction(platformName, params);
            if (changed != null) {
                params = changed;
                // Written back so ActService receives the same object that the success callback
                // later hands to the listener.
                data.putParcelable("shareParam", params);
            }
        }

        // Registered in pending before the service starts, so even an immediate result finds its
        // listener.
        int seqNum = sequence.incrementAndGet();
        pending.put(seqNum, new Pending(listener, params));

        Intent intent = new Intent(ShareSdk.getApplicationContext(), ActService.class);
        intent.setAction("action_start");
        // Copied so adding seqNum does not change the Bundle the caller or listener holds.
        Bundle extras = new Bundle(data);
        extras.putInt("seqNum", seqNum);
        intent.putExtras(extras);
        ShareSdk.getApplicationContext().startService(intent);
    }

    private static final class Pending {
        final OnActionListener listener;
        final ShareParams params;

        Pending(OnActionListener listener, ShareParams params) {
            this.listener = listener;
            this.params = params;
        }
    }

    private static final class NotifyHandler extends Handler {
        NotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code or payload type is ignored.
            if (msg.what != 1 || !(msg.obj instanceof ActionRet.Result)) {
                return;
            }
            ActionRet.Result result = (ActionRet.Result) msg.obj;
            Pending request = pending.remove(result.seqNum);
            // No entry means an unknown or already handled seqNum, and the result is dropped.
            if (request == null) {
                return;
            }
            // Matches the exact strings "result_success" and "result_cancle"; any other message,
            // including null, goes to onFailed.
            if ("result_success".equals(result.message)) {
                // A login hands back the user; a share hands back what was shared.
                Object data = result instanceof ActionRet.LoginResult
                        ? ((ActionRet.LoginResult) result).userInfo : request.params;
                request.listener.onSuccess(result.platformName, data);
            } else if ("result_cancle".equals(result.message)) {
                request.listener.onCancel(result.platformName);
            } else {
                // Without an error object the code is 0 and the message text becomes the reason;
                // for example, message "timeout" with no error gives onFailed(name, 0, "timeout").
                int code = result.error == null ? 0 : result.error.getErrorCode();
                String reason = result.error == null ? result.message : result.error.getErrorMsg();
                request.listener.onFailed(result.platformName, code, reason);
            }
        }
    }
}
