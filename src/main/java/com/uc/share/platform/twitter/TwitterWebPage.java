/*
 * Shows the Twitter authorization web page and watches its navigation for the callback URL. When
 * the page reaches that URL, the oauth_token and oauth_verifier are read from its query and passed
 * to the page listener, and the page is dismissed. A verifier means success, which is reported
 * through listener.onError with a filled bundle and a null exception. A missing verifier is
 * reported as a BaseShareException with an empty bundle.
 */
package com.uc.share.platform.twitter;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.uc.share.error.BaseShareException;
import com.uc.share.net.AbstractException;
import com.uc.share.platform.page.PlatformWebPage;

public class TwitterWebPage extends PlatformWebPage {
    /**
     * Prefix that every loaded URL is matched against; RequestTokenListener passes the same
     * callback URL that was signed as oauth_callback in the request-token call.
     */
    private String callbackUrl;

    public TwitterWebPage(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    protected final void configureWebView(WebView webView) {
        webView.setWebViewClient(new TokenRedirectClient(this));
    }

    /**
     * 拦截回调地址，从中取出oauth_token和oauth_verifier
     */
    final class TokenRedirectClient extends PlatformWebViewClient {
        public TokenRedirectClient(@NonNull PlatformWebPage page) {
            super(page);
        }

        @Override
        public final boolean shouldHandleUrl(String url) {
            boolean handleUrl = false;
            // URLs without this prefix return false and are left to the base client.
            if (url.startsWith(TwitterWebPage.this.callbackUrl)) {
                handleUrl = true;

                Uri uri = Uri.parse(url);
                String token = uri.getQueryParameter("oauth_token");
                String verifier = uri.getQueryParameter("oauth_verifier");
                if ( ! TextUtils.isEmpty(verifier)) {
                    if (TwitterWebPage.this.listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("oauth_token", token);
                        bundle.putString("oauth_verifier", verifier);

                        // The null exception is the success signal that AuthPageCallback checks
                        // before it exchanges the verifier; without a listener the page is not
                        // dismissed here.
                        TwitterWebPage.this.listener.onError(bundle, null);
                        webPage.dismiss();
                    }
                } else {
                    if (TwitterWebPage.this.listener != null) {
                        AbstractException e = new BaseShareException("Twitter webpage get token error");
                        TwitterWebPage.this.listener.onError(new Bundle(), e);
                        webPage.dismiss();
                    }
                }
            }
            return handleUrl;
        }
    }
}
