/*
 * Shares text or an image to WhatsApp by launching an ACTION_SEND intent aimed at the com.whatsapp
 * package. handle picks the text or image builder from the share type. Each builder returns null
 * on a successful launch or a CustomCodeException when the launch throws. Success is reported
 * right after the intent starts, since onActivityResult does nothing.
 */
package com.uc.share.platform.whatsapp.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.uc.share.action.Action;
import com.uc.share.action.ActionRet;
import com.uc.share.action.ShareAction;
import com.uc.share.bean.ShareParams;
import com.uc.share.error.CustomCodeException;
import com.uc.share.platform.PlatformMethodHandler;
import com.uc.share.platform.WhatsAppPlatfrom;

import java.io.File;

public class WhatsAppShareMethod extends PlatformMethodHandler<WhatsAppPlatfrom> {
    private WhatsAppPlatfrom whatsAppPlatform;

    public WhatsAppShareMethod(WhatsAppPlatfrom whatsAppPlatform) {
        super(whatsAppPlatform);
        this.whatsAppPlatform = whatsAppPlatform;
    }

    @Override
    public final boolean handle(Action action) {
        boolean handled = true;
        switch (action.getType()) {
            case 1:
                if (action instanceof ShareAction) {
                    ShareAction shareAction = (ShareAction) action;
                    if (shareAction != null) {
                        ShareParams shareParams = shareAction.getShareParams();
                        if (shareParams != null) {
                            CustomCodeException shareError = null;
                            // Share type 0 sends text and type 1 sends an image.
                            if (shareParams.getShareType() == 0) {
                                shareError = shareText(shareParams);
                            } else if (1 == shareParams.getShareType()) {
                                shareError = shareImage(shareParams);
                            }

                            // A null error means startActivityForResult returned normally; the
                            // result is reported without waiting for WhatsApp to finish.
                            if (shareError == null) {
                                ActionRet.Result result = ActionRet.Result.create("WhatsApp", this.whatsAppPlatform.getActionType(), this.whatsAppPlatform.getActionId(), "result_success");
                                this.whatsAppPlatform.onResult(result);
                            } else {
                                this.whatsAppPlatform.onError(shareError);
                            }
                        }
                    }
                    break;
                }
            // A non-ShareAction skips the break and falls through here, so handle returns false
            // for it as for any other type.
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private CustomCodeException shareText(ShareParams params) {
        CustomCodeException customCodeException = null;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK, the flag shareImage sets by
        // name.
        intent.setFlags(268435456);
        intent.putExtra(Intent.EXTRA_TEXT, params.getText());
        intent.setPackage("com.whatsapp");

        try {
            // Request code 10201 is shared by both builders.
            this.platform.getPageHelper().startActivityForResult(intent, 10201);
        } catch (ActivityNotFoundException e) {
            customCodeException = new CustomCodeException("WhatsApp", 10004, "wahats app 应用未安装");
        } catch (Exception e) {
            customCodeException = new CustomCodeException("WhatsApp", 10005, "wahats app 启动失败");
        }

        return customCodeException;
    }

    private CustomCodeException shareImage(ShareParams params) {
        CustomCodeException customCodeException = null;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpg");
        // getImagePath must not be null: new File runs before the try, so a null path throws out
        // of handle instead of becoming an error code.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getImagePath())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The text is attached next to the image stream in the same intent.
        intent.putExtra(Intent.EXTRA_TEXT, params.getText());
        intent.setPackage("com.whatsapp");

        try {
            this.platform.getPageHelper().startActivityForResult(intent, 10201);
        } catch (ActivityNotFoundException e) {
            customCodeException = new CustomCodeException("WhatsApp", 10004, "wahats app 应用未安装");
        } catch (Exception e) {
            customCodeException = new CustomCodeException("WhatsApp", 10005, "wahats app 启动失败");
        }

        return customCodeException;
    }
}
