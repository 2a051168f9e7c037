/*
 * Line platform that reads the channel id and secret from SDK parameters and requires a non-empty
 * channel id before starting. It offers actions to a login handler first and then a share handler.
 * It completes Line's login by inspecting intents delivered to the assist page: a "status" of 0
 * with a request token leads to an access-token request whose outcome returns through
 * LinePlatformListener, 1 cancels, and any other value posts an error.
 */
package com.uc.share.platform;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.share.core.AuthListener;
import com.uc.share.error.ServerErrorException;
import com.uc.share.platform.line.auth.LineAccessTokenRequest;
import com.uc.share.util.ShareUtils;

import java.util.ArrayList;

public class LinePlatform extends Platform {
    /**
     * Public static fields, so every instance and outside class sees the values read by the latest
     * initConfig.
     */
    public static String channelId = null;
    public static String channelSecret = null;

    AuthListener loginListener;

    @Override
    public final String getPlatformName() {
        return "Line";
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            int status;
            // Intents whose scheme is empty or does not begin with "line" are ignored, and no
            // result is posted for them.
            if (!TextUtils.isEmpty(scheme) && scheme.startsWith("line")) {
                try {
                    // A missing status parameter also makes parseInt throw, so both a missing and
                    // a non-numeric status end as an error result.
                    status = Integer.parseInt(uri.getQueryParameter("status"));
                } catch (Exception e) {
                    onError(new ServerErrorException(getPlatformName(), "Line 授权失败 uri=" + uri));
                    return;
                }
                String requestToken = uri.getQueryParameter("requestToken");
                if (status == 0) {
                    if (TextUtils.isEmpty(requestToken)) {
                        onError(new ServerErrorException(getPlatformName(), "Line sso toekn授权失败 uri=" + uri));
                    } else {
                        LineAccessTokenRequest request = new LineAccessTokenRequest(channelId, channelSecret, new LinePlatformListener(this));
                        request.requestAccessToken(requestToken);
                    }
                } else if (status == 1) {
                    cancel();
                } else {
                    onError(new ServerErrorException(getPlatformName(), "Line 授权失败 uri=" + uri));
                }
            }
        }
    }

    @Override
    protected final ArrayList<PlatformMethodHandler> getMethodHandlers() {
        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.line.login.LineLoginMethod", LinePlatform.class,
                this));

        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.line.share.LineShareMethod", LinePlatform.class,
                this));

        return methodHandlers;
    }

    @Override
    protected final boolean isConfigValid() {
        return !TextUtils.isEmpty(channelId);
    }

    @Override
    protected final void initConfig() {
        channelId = getParam("ChannelId");
        // The secret is read under the key spelled "ChannelSecert", so configuration must use that
        // spelling.
        channelSecret = getParam("ChannelSecert");
    }
}
