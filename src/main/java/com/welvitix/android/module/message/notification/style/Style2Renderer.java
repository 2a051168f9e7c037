/*
 * Builds and posts a style 2 notification: a single compact layout with title, summary, icon and
 * an optional action button. resolveActionIcon picks the button from the message's target route:
 * an enter icon for most pages, a download icon for a game-detail page whose app is not installed,
 * and no button otherwise. Two broadcast PendingIntents carry the message to NotificationReceiver,
 * one for a content tap and one for the download button. A successful post is reported like style
 * 1, except that the picture statistic is passed as null.
 */
package com.welvitix.android.module.message.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welvitix.R;
import com.welvitix.android.common.manager.AppInstallChecker;
import com.welvitix.android.common.manager.BitmapLoader;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.lib.util.NotificationReceiver;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.view.GameDetailView;
import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.NotifyMgrWrapper;
import com.welvitix.android.module.message.notification.model.NotifyModel;
import com.welvitix.android.module.message.notification.model.NotifyViews;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.support.db.entity.MessageEntity;

import java.io.File;

public class Style2Renderer implements NotifyStyle {

    private Context context;

    public Style2Renderer() {
        this.context = AppContextProvider.getContext();
    }

    @Override
    public void render(MessageEntity message) {
        MessageLogger.verbose("message %s", message);
        NotifyModel model = new NotifyModel();
        model.id = message.id;
        model.title = message.title;
        model.summary = message.summary;
        model.icon = loadIcon(message.extraData.icon, R.mipmap.ic_launcher);
        model.picture = loadPicture(message.extraData.picture);
        // -1 means no action button; buildViews hides the button for that value.
        model.actionIcon = resolveActionIcon(message, -1);

        Intent intent = new Intent("action.notification.landing.style2.content");
        intent.setClass(context, NotificationReceiver.class);
        intent.putExtra(MessageEntity.class.getName(), message);
        // Request code message.id with FLAG_UPDATE_CURRENT replaces the extras of an earlier
        // PendingIntent with the same id and action.
        model.contentIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent acntionIntent = new Intent("action.notification.landing.style2.download");
        acntionIntent.setClass(context, NotificationReceiver.class);
        acntionIntent.putExtra(MessageEntity.class.getName(), message);
        // This intent shares the request code with the content intent, but its different action
        // makes the two intents unequal, so the system keeps two separate PendingIntents.
        model.actionIntent = PendingIntent.getBroadcast(context, message.id, acntionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Must run after actionIntent is set, because buildViews attaches it to the button;
        // building earlier would attach null.
        NotifyViews views = buildViews(model);
        boolean succ = NotifyMgrWrapper.getInstance().send(model, views);
        if (succ) {
            MessageStatReporter.reportAction("none_dau", "show", "1", message);
            // The picture statistic is null because this style's layout shows no picture.
            MessageStatReporter.reportPicLoad("1", message, GlideImageLoader.getInstance().isCached(message.extraData.icon), null);
            NotifyMessageManager.getInstance().displayMessage(message);
        }
    }

    private NotifyViews buildViews(NotifyModel model) {
        NotifyViews views = new NotifyViews();
        // No bigContentView is set, so NotifyMgrWrapper posts a compact notification without
        // BigPictureStyle.
        RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.notification_style_2);
        smallViews.setTextViewText(R.id.tv_title, model.title);
        smallViews.setTextViewText(R.id.tv_desc, model.summary);
        smallViews.setImageViewBitmap(R.id.iv_icon, model.icon);
        // The value -1 from resolveActionIcon hides the button.
        if (model.actionIcon == -1) {
            smallViews.setViewVisibility(R.id.iv_action_btn, View.GONE);
        } else {
            smallViews.setImageViewResource(R.id.iv_action_btn, model.actionIcon);
        }
        // Only the download icon gets a click intent; the enter icon is shown with no click
        // handler of its own.
        if (model.actionIcon == R.drawable.ic_download) {
            smallViews.setOnClickPendingIntent(R.id.iv_action_btn, model.actionIntent);
        }
        views.contentView = smallViews;
        return views;
    }

    private Bitmap loadIcon(String url, int defaultId) {
        File iconFile = GlideImageLoader.getInstance().getFile(url);
        Bitmap icon;
        Resources resources = context.getResources();
        // A null or missing cache file makes the method decode the given resource instead.
        if (iconFile == null || !iconFile.exists()) {
            icon = BitmapFactory.decodeResource(resources, defaultId);
        } else {
            // The cached file is decoded through RoundedBitmapDrawableFactory with a 2dp corner
            // radius, and its bitmap is returned.
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(resources, iconFile.getAbsolutePath());
            dr.setCornerRadius(ScreenUtil.dpToPx(2.0F));
            icon = dr.getBitmap();
        }
        return icon;
    }

    private Bitmap loadPicture(String url) {
        File picFile = GlideImageLoader.getInstance().getFile(url);
        Bitmap picture = null;
        if (picFile != null && picFile.exists()) {
            // Decodes the cached picture bounded by the screen width and a 130dp height; with no
            // cached file the result stays null.
            picture = BitmapLoader.load(picFile, ScreenUtil.getScreenWidth(), ScreenUtil.dpToPx(130.0F));
        }
        return picture;
    }

    /**
     * Returns defaultId when the target is empty or Navigator knows no page for it. It returns
     * ic_enter for any page other than GameDetailView. For GameDetailView it returns ic_download
     * if the package_name app is not installed, and defaultId if it is. For example, a game-detail
     * target for an app that is absent yields ic_download.
     */
    private int resolveActionIcon(MessageEntity model, int defaultId) { // 下载/启动
        String target = model.targetContent;
        if (TextUtils.isEmpty(target)) return defaultId;

        Uri uri = Uri.parse(target);
        // Navigator resolves the target route to the page class it would open.
        Class cls = Navigator.getFragmentClass(target);
        if (cls == null) {
            MessageLogger.verbose("该跳转协议没有对应的页面");
        } else {
            MessageLogger.verbose(target + "," + "cls = " + cls);
            Class<GameDetailView> clazz = GameDetailView.class;
            if (clazz != cls) {
                defaultId = R.drawable.ic_enter;
            } else {
                String pkgName = uri.getQueryParameter("package_name");
                uri.getQueryParameter("download");
                uri.getQueryParameter("installed");
                boolean install = AppInstallChecker.isInstalled(context, pkgName);
                // An installed app keeps defaultId, which is -1 from render, so no button is
                // shown.
                if (!install) defaultId = R.drawable.ic_download;
            }
        }
        return defaultId;
    }
}
