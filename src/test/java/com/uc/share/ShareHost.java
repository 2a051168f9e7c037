package com.uc.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.uc.share.action.ActService;
import com.uc.share.bean.ShareParams;
import com.uc.share.open.OnShareActionListener;
import com.uc.share.platform.page.PlatformAssistActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import sites.Sites;

/**
 * Plays the device for the share SDK, with the social sites on the backend stand-in: runs the
 * services and activities the SDK starts, plays the web dialogs' WebView, and keeps the intents
 * handed to other apps.
 */
final class ShareHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Sites sites = BackendServer.shared().sites();
    final List<Intent> handedOff = new ArrayList<>();
    final List<String> pagesLoaded = new ArrayList<>();
    private WebView browsing;
    private String browsedUrl;

    /** Installs an app that takes the intents matching the filter. */
    void install(String packageName, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Runs the device until the listener has its result, or fails after 30 s with nothing to run. */
    void runUntilDone(Listener listener) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (listener.state == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no share result");
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() == null || !service.getComponent().getClassName().equals(ActService.class.getName())) {
                    continue; // the app's own services
                }
                ServiceController<ActService> controller =
                        Robolectric.buildService(ActService.class, service).create().startCommand(0, 1);
                Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                shadowOf(worker).idle();
                controller.destroy();
                end = System.currentTimeMillis() + 30_000;
            }
            Intent activity;
            while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = activity.getComponent();
                if (component != null && component.getClassName().equals(PlatformAssistActivity.class.getName())) {
                    Robolectric.buildActivity(PlatformAssistActivity.class, activity).setup();
                    end = System.currentTimeMillis() + 30_000;
                } else {
                    handedOff.add(activity);
                }
            }
            browse();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(5);
        }
    }

    /** Loads what the shown web dialog's WebView was asked to load, following redirects. */
    private void browse() throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView view = dialog == null ? null : dialog.findViewById(R.id.webview);
        String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
        if (url == null || (view == browsing && url.equals(browsedUrl))) {
            return;
        }
        browsing = view;
        browsedUrl = url;
        for (int hops = 0; hops < 5; hops++) {
            pagesLoaded.add(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(siteUrl(url)).openConnection();
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (code / 100 != 3 || location == null) {
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
                return;
            }
            if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location)) {
                return;
            }
            url = location;
        }
    }

    /** Where the stand-in server serves a site URL: under /<host>/. */
    static String siteUrl(String url) {
        return System.getProperty(Sites.URL_PROPERTY) + "/" + url.substring(url.indexOf("://") + 3);
    }

    /** Keeps the one result a share reports. */
    static final class Listener extends OnShareActionListener<ShareParams> {
        String state;
        String platform;
        Object data;
        int code;

        @Override
        public void onSuccess(String platformName, Object shareParams) {
            state = "success";
            platform = platformName;
            data = shareParams;
        }

        @Override
        public void onFailed(String platformName, int retCode, String retMsg) {
            state = "failed";
            platform = platformName;
            code = retCode;
        }

        @Override
        public void onCancel(String platformName) {
            state = "cancel";
            platform = platformName;
        }
    }
}
