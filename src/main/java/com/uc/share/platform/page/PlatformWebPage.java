/*
 * Shows a URL in a WebView inside a dialog, with the WebView hidden behind a progress view until a
 * load finishes without error. show builds the dialog, sends cancel to WebDialogCancelListener and
 * dismiss to this class, configures the WebView and starts loading. PlatformWebViewClient then
 * reveals the page in onPageFinished unless onReceivedError flagged the load. Subclasses can
 * replace configureWebView or override shouldHandleUrl in a client subclass to catch URLs. Cancel
 * is reported to the listener field.
 */
package com.uc.share.platform.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.share.R;
import com.uc.share.error.BaseShareException;

public class PlatformWebPage implements DialogInterface.OnDismissListener {
    /**
     * Dialog and WebView calls need the main thread. Each call builds a new dialog and overwrites
     * the fields, so dismiss only reaches the latest dialog.
     */
    public final void show(@NonNull Activity activity, Bundle bundle, String url, WebPageCallback listener) {
        pendingState = null;
        containerView = View.inflate(activity, R.layout.platform_assit_web_dialog, null);
        progressView = containerView.findViewById(R.id.progress);
        webView = (WebView) containerView.findViewById(R.id.webview);
        Dialog tmp = new Dialog(activity, R.style.Platform_WebDialog);
        tmp.setContentView(containerView);
        tmp.setOnCancelListener(new WebDialogCancelListener(this, tmp));
        tmp.setOnDismissListener(this);
        // setStatusBarColor exists from API 21, and color 0 is fully transparent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tmp.getWindow().setStatusBarColor(0);
        }
        dialog = tmp;
        // The dialog is shown before the WebView is set up, so the catch below still has a dialog
        // to dismiss.
        dialog.show();
        try {
            this.configureWebView(webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            // The WebView stays invisible with the progress view shown until the client's
            // onPageFinished swaps them.
            webView.setVisibility(View.INVISIBLE);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            progressView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } catch (Exception ex) {
            if (this.listener != null) {
                this.listener.onError(null, new BaseShareException("webview exception"));
            }
            dismiss();
        }
        this.listener = listener;
    }

    /**
     * Hook for subclasses to install their own client. show calls it before applying the other
     * settings.
     */
    protected void configureWebView(WebView webView) {
        webView.setWebViewClient(new PlatformWebViewClient(this));
    }

    /**
     * Does nothing before the first show.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }


    protected Bundle pendingState;
    protected WebView webView;
    protected View containerView;
    protected Dialog dialog;
    protected WebPageCallback listener;
    protected View progressView;

    public static class PlatformWebViewClient extends WebViewClient {

        public PlatformWebViewClient(@NonNull PlatformWebPage webPage) {
            this.webPage = webPage;
        }

        /**
         * Starts true and onReceivedError sets it false. It becomes true again only when a
         * navigation passes through shouldOverrideUrlLoading unhandled, so after a failed load
         * onPageFinished keeps the WebView hidden.
         */
        protected boolean loadSucceeded = true;

        protected PlatformWebPage webPage;

        /**
         * Subclasses return true for URLs they consume themselves. The base consumes none.
         */
        public boolean shouldHandleUrl(String url) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL, and loadSucceeded is left
            // unchanged.
            if (shouldHandleUrl(url)) {
                return true;
            } else {
                loadSucceeded = true;
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadSucceeded) {
                if (webPage.progressView != null) {
                    webPage.progressView.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadSucceeded = false;
        }
    }
}
