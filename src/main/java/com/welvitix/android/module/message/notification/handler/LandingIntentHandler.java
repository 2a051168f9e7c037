/*
 * Handles the landing actions that the style renderers attach to their notification
 * PendingIntents, and maps style numbers to renderers. handle renders a new message. handleIntent
 * reacts to a tap: it cancels the notification by message id, collapses the status bar, then
 * either opens the message target or opens a store page, and reports a click statistic.
 */
package com.welvitix.android.module.message.notification.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.module.music.download.AppDownloader;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.style.NotifyStyle;
import com.welvitix.android.module.message.notification.style.Style1Renderer;
import com.welvitix.android.module.message.notification.style.Style2Renderer;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.support.db.entity.MessageEntity;

public class LandingIntentHandler extends IntentHandler.AbstractIntentHandler {

    /**
     * These strings must match the Intent actions built in Style1Renderer and Style2Renderer
     * exactly; isSupported compares against this array.
     */
    public static final String[] ACTIONS = new String[]{
            "action.notification.landing.style1.content", "action.notification.landing.style2.content",
            "action.notification.landing.style2.download"};

    private static Context appContext = AppContextProvider.getContext();

    @Override
    public void handle(MessageEntity message) {
        dispatch(message);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The extra key is the MessageEntity class name, the same key the renderers use with
        // putExtra.
        MessageEntity message = intent.getParcelableExtra(MessageEntity.class.getName());
        String action = intent.getAction();
        // An intent without a message or an action is ignored, and its notification is left in
        // place.
        if (message == null || action == null) return;
        MessageLogger.verbose("NotifyLandingHandler.handleIntent [message:%s, action:%s]", message, action);
        // The renderers post under message.id, so this removes the tapped notification before
        // acting on it.
        NotificationUtil.getInstance().cancel(message.id);
        NotificationUtil.collapseStatusBar(appContext);
        // Content taps on style 1 and style 2 behave the same: jump to the target and report a
        // body click.
        if ("action.notification.landing.style1.content".equals(action)) {
            MessageDisplay.jumpToTarget(appContext, message);
            MessageStatReporter.reportAction("click", "body", "1", message);
        } else if ("action.notification.landing.style2.content".equals(action)) {
            MessageDisplay.jumpToTarget(appContext, message);
            MessageStatReporter.reportAction("click", "body", "1", message);
        } else if ("action.notification.landing.style2.download".equals(action)) {
            AppDownloader downloader = new AppDownloader();
            Uri uri = Uri.parse(message.targetContent);
            String pkgName = uri.getQueryParameter("package_name");
            String queryUrl = "market://details?id=" + pkgName;
            downloader.openUrl(queryUrl);
            MessageStatReporter.reportAction("click", "download", "1", message);
        }
    }

    @Override
    public String[] getActions() {
        return ACTIONS;
    }

    @Override
    protected NotifyStyle getStyle(int style) {
        NotifyStyle styleImpl = null;
        // Style 1 maps to Style1Renderer, style 2 to Style2Renderer, and any other value to null,
        // so dispatch shows nothing. A new renderer is created on every call.
        switch (style) {
            case 1:
                styleImpl = new Style1Renderer();
                break;
            case 2:
                styleImpl = new Style2Renderer();
                break;
        }
        return styleImpl;
    }
}
