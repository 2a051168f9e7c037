package com.uc.share.platform.line.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.uc.share.action.Action;
import com.uc.share.action.ActionRet;
import com.uc.share.action.ShareAction;
import com.uc.share.bean.ShareParams;
import com.uc.share.error.CustomCodeException;
import com.uc.share.util.ShareUtils;
import com.uc.share.platform.LinePlatform;
import com.uc.share.platform.PlatformMethodHandler;
import com.uc.share.platform.page.PlatformAssistFragment;

public class LineShareMethod extends PlatformMethodHandler<LinePlatform> {
    /**
     * Typed as LinePlatform so doShare can report through onError, onResult and the action type
     * and id getters.
     */
    private LinePlatform linePlatform;

    public LineShareMethod(LinePlatform platform) {
        super(platform);
        this.linePlatform = platform;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final boolean handle(Action action) {
        // Ends true only for type 1 with a ShareAction; any other type sets it false.
        boolean handled = true;
        switch (action.getType()) {
            case 1:
                handled = doShare(action);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private boolean doShare(Action action) {
        // Stays true even when share params are null, in which case nothing is reported.
        boolean handled = true;
        if (action instanceof ShareAction) {
            ShareAction shareAction = (ShareAction) action;
            if (shareAction != null) {
                ShareParams shareParams = shareAction.getShareParams();
                if (shareParams != null) {
                    CustomCodeException error = null;
                    // Type 0 shares text and type 1 an image. Any other type leaves error null, so
                    // the success result below is still sent.
                    if (shareParams.getShareType() == 0) {
                        error = shareText(shareParams);
                    } else if (1 == shareParams.getShareType()) {
                        error = shareImage(shareParams);
                    }
                    if (error != null) {
                        //通知分享错误
                        linePlatform.onError(error);
                    } else {
                        // The result carries the platform's current action type and id along with
                        // the result_success marker.
                        linePlatform.onResult(ActionRet.Result.create("Line", linePlatform.getActionType(), linePlatform.getActionId(), "result_success"));
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Returns null when the launch call succeeds. Otherwise returns code 10004 when no activity
     * handles the intent, or 10005 for any other exception.
     */
    private CustomCodeException shareText(ShareParams shareParams) {
        CustomCodeException error = null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The text goes through ShareUtils.percentEncode before it is appended to the URI
            // path.
            intent.setData(Uri.parse("line://msg/text/" + ShareUtils.percentEncode(shareParams.getText())));
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            // 打开line应用
            PlatformAssistFragment assistPage = platform.getPageHelper();
            // Request code 10201 marks the text launch; the image launch uses 10402.
            assistPage.startActivityForResult(intent, 10201);
        } catch (ActivityNotFoundException e) {
            error = new CustomCodeException("Line", 10004, "line app 应用未安装");
        } catch (Exception e) {
            error = new CustomCodeException("Line", 10005, "line app 应用启动失败");
        }
        return error;
    }

    /**
     * Same error codes as shareText. The image path is appended unencoded, so it must already be
     * valid inside a URI.
     */
    private CustomCodeException shareImage(ShareParams shareParams) {
        CustomCodeException error = null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("line://msg/image/" + shareParams.getImagePath()));
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            // 打开line应用
            PlatformAssistFragment assistPage = platform.getPageHelper();
            assistPage.startActivityForResult(intent, 10402);
        } catch (ActivityNotFoundException e) {
            error = new CustomCodeException("Line", 10004, "line app 应用未安装");
        } catch (Exception e) {
            error = new CustomCodeException("Line", 10005, "line app 启动失败");
        }
        return error;
    }
}
