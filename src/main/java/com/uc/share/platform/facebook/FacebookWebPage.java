package com.uc.share.platform.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.uc.share.error.CustomCodeException;
import com.uc.share.net.AbstractException;
import com.uc.share.platform.page.PageResultListener;
import com.uc.share.platform.page.PlatformWebPage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class FacebookWebPage extends PlatformWebPage {
    protected static Bundle parseResponseUri(String url) {
        Uri u = Uri.parse(url);
        Bundle b = parseQuery(u.getQuery());
        b.putAll(parseQuery(u.getFragment()));
        return b;
    }

    /**
     * Pairs are split on "&" and then "=", and both parts are URL-decoded as UTF-8. "k=" and "k"
     * both map k to "" (split drops the trailing empty part), "k=a=b" splits into three parts and
     * is dropped, a later duplicate key overwrites an earlier one, and a null or empty query gives
     * an empty Bundle.
     */
    private static Bundle parseQuery(String query) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(query)) {
            for (String parameter : query.split("&")) {
                String[] keyValue = parameter.split("=");
                try {
                    if (keyValue.length == 2) {
                        b.putString(URLDecoder.decode(keyValue[0], "UTF-8"),
                                URLDecoder.decode(keyValue[1], "UTF-8"));
                    } else if (keyValue.length == 1) {
                        b.putString(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    // A decode failure drops only this pair; the loop goes on with the rest.
                    ;
                }
            }
        }

        return b;
    }

    /**
     * Both callbacks do nothing when no listener is set.
     */
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onCancel();
        }

    }

    public final void onComplete(Bundle values, AbstractException error) {
        if (this.listener != null) {
            ((PageResultListener) this.listener).onComplete(values, error);
        }

    }

    @Override
    protected final void configureWebView(WebView webView) {
        webView.setWebViewClient(new LoginWebViewClient(this));
    }

    final class LoginWebViewClient extends PlatformWebViewClient {
        public LoginWebViewClient(@NonNull PlatformWebPage dialog) {
            super(dialog);
        }

        @Override
        public final boolean shouldHandleUrl(String url) {
            boolean b = false;
            Bundle bundle;
            String string;
            String string2;
            String string3;
            int code;
            // The error name comes from "error" or else "error_type", and the message from
            // error_msg, error_message and then error_description; error_code becomes an int, with
            // -1 standing for absent or non-numeric.
            if (url.startsWith("fbconnect://success")) {
                bundle = FacebookWebPage.parseResponseUri(url);
                string = bundle.getString("error");
                if (string == null) {
                    string = bundle.getString("error_type");
                }

                string2 = bundle.getString("error_msg");
                if (string2 == null) {
                    string2 = bundle.getString("error_message");
                }

                if (string2 == null) {
                    string2 = bundle.getString("error_description");
                }

                code = -1;
                string3 = bundle.getString("error_code");
                if (!TextUtils.isEmpty(string3)) {
                    try {
                        code = Integer.parseInt(string3);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                }

                // The checks run in order. No name, message or code means success with the whole
                // Bundle; "error=access_denied" gives 22003 even if error_code is 4201;
                // "error_code=4201" with no matching name cancels; anything else gives 22004 with
                // the message, which may be null. An empty "error" counts as absent here.
                if (TextUtils.isEmpty(string) && TextUtils.isEmpty(string2) && code == -1) {
                    FacebookWebPage.this.onComplete(bundle, null);
                } else if (string != null && (string.equals("access_denied") || string.equals("OAuthAccessDeniedException"))) {
                    FacebookWebPage.this.onComplete(null, new CustomCodeException("Facebook", 22003, "OAuthAccessDeniedException"));
                } else if (code == 4201) {
                    FacebookWebPage.this.onCancel();
                } else {
                    FacebookWebPage.this.onComplete(null, new CustomCodeException("Facebook", 22004, string2));
                }

                // The dismiss comes after the listener call in every branch, so the listener runs
                // while the page is still showing.
                this.webPage.dismiss();
                b = true;
            } else if (url.startsWith("fbconnect://cancel")) {
                FacebookWebPage.this.onCancel();
                this.webPage.dismiss();
                b = true;
            } else if (url.contains("touch")) {
                b = false;
            }

            return b;
        }
    }
}
