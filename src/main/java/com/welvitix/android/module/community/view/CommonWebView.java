/*
 * Shows a web page given by the "url" and optional "title" arguments, with a refresh menu item and
 * back navigation through the page history. setupViews reads the arguments, loadData applies
 * settings, title and menu, and setupListeners starts the load. The code therefore needs the base
 * class to call them in that order. Network images stay blocked until a page finishes, and load or
 * SSL errors switch to the no-network view.
 */
package com.welvitix.android.module.community.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * Desc：用于显示网页
 */
@FragmentLayout(layoutId = R.layout.fragment_web_view, containerId = R.id.easyfragment_contrib_layout_content_container)
public class CommonWebView extends BaseView<CommunityViewModel> {

    @BindViewId(viewId = R.id.web_view)
    WebView webView;

    private String url;
    private String title;

    @Override
    public String getStatPageName() {
        return "";
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Missing arguments give null; a null or empty title is skipped in loadData.
        url = getArgumentsSafe().getString("url");
        title = getArgumentsSafe().getString("title");

        EasyFragmentLogger.log("mUrl = %s,mTitle = %s", url, title);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initStatSubCt();

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMenu(R.menu.menu_web_view);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        EasyFragmentLogger.log("url = %s", url);
        // The loading state set here is cleared in onPageFinished, while errors show the
        // no-network view instead.
        showLoading();
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initStatSubCt() {
        WebSettings webSettings = webView.getSettings();

//设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置不出现缩放工具
        webSettings.setBuiltInZoomControls(false);

        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        // Images are unblocked in WebClient.onPageFinished, so text and layout load before them.
        webSettings.setBlockNetworkImage(true);

//密码储存
        webSettings.setSavePassword(false);
//禁止访问文件
        webSettings.setAllowFileAccess(false);
//移除系统注入的JS接口
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
//设置webViewClient

        webView.setWebViewClient(new WebClient());

    }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                showLoading();
                // Reloads the current URL rather than the starting one, so refreshing stays on the
                // page reached; every menu item is reported as handled.
                webView.loadUrl(webView.getUrl());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {

        // While an earlier history entry exists, steps back one entry and consumes the press;
        // otherwise the base handler runs and false is returned.
        if (webView.canGoBackOrForward(-1)) {
            webView.goBackOrForward(-1);
            return true;
        } else {
            super.onBackPressed();
            return false;
        }

    }

    @Override
    protected void reloadPage() {
        super.reloadPage();

        webView.loadUrl(webView.getUrl());
    }

    /**
     * Keeps link navigation inside this WebView and maps SSL and load errors to the no-network
     * view.
     */
    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load the tapped URL itself instead of handing it
            // to another app.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The platform default in super cancels the request before the no-network view is
            // shown.
            super.onReceivedSslError(view, handler, error);

            showNoNetwork();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            showNoNetwork();
        }

        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            super.onPageStarted(view, pageUrl, favicon);


        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);

            WebSettings webSettings = view.getSettings();
            // Lifts the image block set in initStatSubCt once the page is done, then clears the
            // loading state.
            webSettings.setBlockNetworkImage(false);

            hideLoading();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy; nothing may use
        // webView after this.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }
}
