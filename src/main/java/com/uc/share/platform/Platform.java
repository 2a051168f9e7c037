/*
 * Base for each share platform, driving one action at a time. startAction stores the action,
 * checks configuration and opens PlatformAssistActivity. When the assist page is created, the
 * action goes to the first method handler that accepts it, and later activity results and new
 * intents reach that handler. Results, errors and cancels all funnel through postResult, which
 * closes the assist page and posts one result to the main thread.
 */
package com.uc.share.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.uc.share.action.Action;
import com.uc.share.action.ActionRet;
import com.uc.share.error.CustomCodeException;
import com.uc.share.error.ParseErrorException;
import com.uc.share.net.AbstractException;
import com.uc.share.open.ShareSdk;
import com.uc.share.platform.page.AssistPageListener;
import com.uc.share.platform.page.PlatformAssistActivity;
import com.uc.share.platform.page.PlatformAssistPage;

import java.util.ArrayList;

public abstract class Platform implements AssistPageListener {
    protected final PlatformAssistPage pageHelper;
    /**
     * Subclasses append to this list in getMethodHandlers, and its order decides which handler
     * sees an action first.
     */
    protected ArrayList<PlatformMethodHandler> methodHandlers = new ArrayList<>(5);
    protected PlatformMethodHandler handler;
    protected Action action;
    protected Context context;
    // 0: idle, 1: action started, 2: result posted
    protected int status = 0;


    public Platform() {
        pageHelper = PlatformAssistPage.newInstance(this);
        context = ShareSdk.getApplicationContext();
        initConfig();
    }

    public abstract String getPlatformName();

    protected final String getParam(String key) {
        return ShareSdk.getPlatformParams(getPlatformName(), key);
    }

    protected abstract void initConfig();

    protected abstract ArrayList<PlatformMethodHandler> getMethodHandlers();

    protected boolean isConfigValid() {
        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int responseCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (handler != null) {
            handler.onActivityResult(-1, -1, intent);
        }
    }

    public final void startAction(Action action) {
        if (action != null) {
            this.action = action;
            // A failed configuration check reports error code 10108 at once, so no page is opened
            // and status goes straight to 2 through onError.
            if (!isConfigValid()) {
                onError(new CustomCodeException(getPlatformName(), 10108, "平台读取配置参数错误"));
            } else {
                status = 1;
                PlatformAssistActivity.start(context, this.action.getId());
            }
        }
    }

    public final void onResult(ActionRet.Result result) {
        postResult(result);
    }

    public final void onError(AbstractException exception) {
        if (exception != null) {
            postResult(ActionRet.Result.create(getPlatformName(), getActionType(), getActionId(), "result_failed", exception.getPlatformErrorInfo()));
        }
    }

    private void postResult(ActionRet.Result result) {
        if (result != null) {
            // Only the first result per action gets through; once status is 2, later results such
            // as a cancel after an error are dropped.
            if (status != 2) {
                if (pageHelper.getActivity() != null) {
                    pageHelper.getActivity().finish();
                }
                status = 2;
                Handler handler = new Handler(Looper.getMainLooper());
                // The result is delivered 30 ms later on the main looper, after the assist
                // activity has been asked to finish.
                handler.postDelayed(new ResultPostRunnable(this, result), 30);
            }
        }
    }

    protected final boolean dispatchAction(Action action) {
        if (action != null) {
            ArrayList<PlatformMethodHandler> handlers = getMethodHandlers();
            if (handlers != null) {
                PlatformMethodHandler handler;
                for (PlatformMethodHandler methodHandler : handlers) {
                    handler = methodHandler;
                    // Handlers are tried in list order and null entries are skipped. The first
                    // whose handle returns true becomes the current handler, which then receives
                    // activity results.
                    if (handler != null && handler.handle(action)) {
                        this.handler = handler;
                        return true;
                    }
                }
                System.err.println("dev===0000");
                onError(new CustomCodeException(getPlatformName(), 10109, "SDK没有该功能，请检查打包是否选择正确"));
                return false;
            }
        }
        return false;
    }

    public final PlatformAssistPage getPageHelper() {
        return pageHelper;
    }

    public final int getActionId() {
        // Returns -1 when no action has been started, and onError and cancel put that value into
        // the result.
        return action != null ? action.getId() : -1;
    }

    public final int getActionType() {
        return action != null ? action.getType() : -1;
    }

    public final Action getAction() {
        return action;
    }

    public final PlatformMethodHandler getCurrentHandler() {
        return handler;
    }

    public final Context getContext() {
        return context;
    }

    public final FragmentActivity getActivity() {
        return pageHelper.getActivity();
    }

    @Override
    public void onPageCreated() {
        pageHelper.setProgressVisible(true);
        dispatchAction(action);

    }

    @Override
    public final void onBackRequested() {
        // A back press after the result has been posted is ignored; in any earlier state it
        // becomes a cancel.
        if (status != 2) {
            cancel();
        }
    }

    public final void cancel() {
        // A cancel is a "result_cancle" result that still carries a ParseErrorException's error
        // info. It goes through postResult, so it is dropped if a result already went out.
        ActionRet.Result result = ActionRet.Result.create(getPlatformName(), getActionType(), getActionId(), "result_cancle");
        ParseErrorException cancel = new ParseErrorException(getPlatformName(), "用户取消");
        result.error = cancel.getPlatformErrorInfo();
        postResult(result);
    }

}
