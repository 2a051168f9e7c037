/*
 * Shares a link to Facebook and reports the outcome to FacebookPlatform. For a ShareAction of type
 * 1 whose ShareParams have share type 2, handle builds a native feed dialog intent and starts it
 * with request code 10002. If that intent cannot be resolved or started, handle builds a mobile
 * feed dialog URL and shows it in a FacebookWebPage with a FacebookShareCallback. The native
 * result arrives in onActivityResult and the web result arrives through the callback, and both go
 * to handleResultIntent. That method maps the error bundle and completion gesture to a success, a
 * cancel or an error.
 */
package com.uc.share.platform.facebook.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.uc.share.error.CustomCodeException;
import com.uc.share.error.ParseErrorException;
import com.uc.share.action.Action;
import com.uc.share.action.ActionRet;
import com.uc.share.action.ShareAction;
import com.uc.share.bean.ShareParams;
import com.uc.share.net.AbstractException;
import com.uc.share.platform.FacebookPlatform;
import com.uc.share.platform.PlatformMethodHandler;
import com.uc.share.platform.facebook.FacebookWebPage;
import com.uc.share.platform.facebook.internal.NativeProtocol;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * <p>Description : facebook分享实现类。</p>
 */
public class FacebookShareMethod extends PlatformMethodHandler<FacebookPlatform> {

    FacebookPlatform platform;

    public FacebookShareMethod(FacebookPlatform androidPlatform) {
        super(androidPlatform);
        platform = androidPlatform;
    }

    /**
     * An error bundle is checked first: a ParseErrorException counts as a cancel and any other
     * exception is reported. When there is no result bundle, nothing is reported to the platform.
     */
    void handleResultIntent(Intent data) {
        AbstractException exception = NativeProtocol.createExceptionFromBundle(NativeProtocol.getErrorBundle(data));
        if (exception != null) {
            if (exception instanceof ParseErrorException) {
                platform.cancel();
            } else {
                platform.onError(exception);
            }
            return;
        }
        Bundle resultBundle = NativeProtocol.getResultBundle(data);
        if (resultBundle != null) {
            String result = NativeProtocol.getCompletionGesture(resultBundle);
            // A missing gesture counts as success along with "post". Case is ignored, so "POST"
            // and "Cancel" match too, and any other value is error 22006.
            if (result == null || "post".equalsIgnoreCase(result)) {
                ActionRet.Result shareResult = ActionRet.Result.create(
                        "Facebook",
                        platform.getActionType(),
                        platform.getActionId(),
                        "result_success");
                platform.onResult(shareResult);
            } else if ("cancel".equalsIgnoreCase(result)) {
                platform.cancel();
            } else {
                //Unknown result
                platform.onError(new CustomCodeException("Facebook",
                        22006, "facebook 分享result 数据出错"));
            }
        }
    }

    /**
     * The request argument is not read, and onActivityResult matches the fixed code 10002. A false
     * return, for a null intent or when no activity is found, triggers the web dialog fallback.
     */
    private boolean startShareActivity(Intent intent, int request) {
        if (intent == null) {
            return false;
        }
        try {
            platform.getPageHelper().startActivityForResult(intent, 10002);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike login, a missing result intent here is reported as error 22005 rather than as a
        // cancel.
        if (10002 == requestCode) {
            if (data == null) {
                platform.onError(new CustomCodeException("Facebook",
                        22005, "分享失败，Intent data 为空"));
            } else {
                handleResultIntent(data);
            }
        }
    }

    @Override
    public final boolean handle(Action pAction) {
        // Stays false for other action types and for actions that are not ShareAction. It becomes
        // true for any ShareAction of type 1, even when the params are null or the share type is
        // not 2 and nothing is shared.
        boolean result = false;
        switch (pAction.getType()) {
            case 1:
                if (pAction instanceof ShareAction) {
                    ShareParams param = ((ShareAction) pAction).getShareParams();
                    if (param != null) {
                        ShareParams shareData = param;
                        int sourceType = shareData.getShareType();
                        // Only share type 2 is acted on, and other share types return without any
                        // platform callback.
                        if (2 == sourceType) {
                            // 仅支持url分享
                            Intent sourceIntent = new Intent();
                            sourceIntent.setAction("com.facebook.platform.PLATFORM_ACTIVITY");
                            sourceIntent.setPackage("com.facebook.katana");
                            sourceIntent.addCategory("android.intent.category.DEFAULT");
                            // The protocol extras name the feed dialog action and carry the app
                            // id, so the Facebook app knows which dialog to open and for which
                            // app.
                            sourceIntent.putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 20160327)
                                    .putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.FEED_DIALOG")
                                    .putExtra("com.facebook.platform.extra.APPLICATION_ID", FacebookPlatform.getAppKey());

                            // A fresh random action_id goes in the bridge args for each share
                            // request.
                            String uuidString = UUID.randomUUID().toString();
                            Bundle arg1 = new Bundle();
                            arg1.putString("action_id", uuidString);
                            sourceIntent.putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", arg1);

                            // The method args carry the link, the title taken from the share text,
                            // and the image URL. DATA_FAILURES_FATAL is set to false.
                            Bundle arg2 = new Bundle();
                            arg2.putBoolean("DATA_FAILURES_FATAL", false);
                            arg2.putString("LINK", shareData.getLinkUrl());
                            arg2.putString("TITLE", shareData.getText());
                            arg2.putString("IMAGE", shareData.getImgUrl());

                            sourceIntent.putExtra("com.facebook.platform.protocol.METHOD_ARGS", arg2);

                            // getResolvableIntent produces the intent that is started, and a null
                            // result leads straight to the web fallback through
                            // startShareActivity.
                            Intent intent = NativeProtocol.getResolvableIntent(platform.getContext(), sourceIntent);
                            boolean killWhenCouldnotHandleThisIntent = startShareActivity(intent, 10002);
                            if (!killWhenCouldnotHandleThisIntent) { // 无法启动facebook app时改用网页对话框
                                StringBuilder shareUrlBuilder = new StringBuilder("https://m.facebook.com/v2.8/dialog/feed?");
                                // A null text or image URL becomes an empty string before
                                // encoding, so the parameter is still present.
                                shareUrlBuilder.append("&name=").append(URLEncoder.encode(shareData.getText() == null ? "" : shareData.getText()));
                                shareUrlBuilder.append("&app_id=").append(FacebookPlatform.getAppKey());
                                shareUrlBuilder.append("&link=").append(URLEncoder.encode(shareData.getLinkUrl()));
                                shareUrlBuilder.append("&picture=").append(URLEncoder.encode(shareData.getImgUrl() == null ? "" : shareData.getImgUrl()));
                                shareUrlBuilder.append("&sdk=sdk=android-4.16.1").append("&redirect_uri=").append(URLEncoder.encode("fbconnect://success"));
                                String url = shareUrlBuilder.toString();
                                FacebookWebPage facebookDialog = new FacebookWebPage();
                                facebookDialog.show(platform.getActivity(), null, url, new FacebookShareCallback(this));
                            }
                        }
                        // Else---> does not support
                    }
                    result = true;
                }
                break;
        }
        return result;
    }
}
