/*
 * Handles the reply to a status post: success reports a result to the platform, and failure
 * reports an error unless the server answered 401, in which case the share restarts from the
 * beginning.
 */
package com.uc.share.platform.twitter.share;

import com.uc.share.action.ActionRet;
import com.uc.share.error.CustomCodeException;
import com.uc.share.request.RequestException;
import com.uc.share.net.ShareRequest;
import com.uc.share.platform.TwitterPlatform;

final class TwitterPostListener implements ShareRequest.ResponseListener {
    final TwitterShareMethod method;

    TwitterPostListener(TwitterShareMethod method) {
        this.method = method;
    }

    @Override
    public final void onResponseSuccess(Object response, Object tag, boolean cached) {
        ActionRet.Result result = ActionRet.Result.create("Twitter",
                method.platform.getActionType(),
                method.platform.getActionId(),
                "result_success");
        method.platform.onResult(result);
    }

    @Override
    public final void onResponseFailure(Exception error, Object tag) {
        // Code 21004 is used for every failure that reaches onError; a RequestException also
        // copies its HTTP code into the platform error info.
        CustomCodeException shareError = new CustomCodeException("Twitter", 21004, "分享失败");
        if (error != null && error instanceof RequestException) {
            int code = ((RequestException)error).getCode();
            if (code == 401) {
                // Token rejected: clear it and run the action again
                TwitterPlatform.clearTokens();
                // Returns without calling onError, so the caller hears only from the retried
                // action.
                method.handle(method.platform.getAction());
                return;
            }

            shareError.getPlatformErrorInfo().setErrorCode(code);
        }

        method.platform.onError(shareError);
    }
}
