/*
 * Builds and posts a style 1 notification from a MessageEntity. It reads the icon and picture only
 * from files already in Glide's cache, builds a compact layout and, when a picture is available,
 * an expanded layout. It attaches a broadcast content intent that carries the message to
 * NotificationReceiver, then posts through NotifyMgrWrapper. Only after a successful post does it
 * report show and cache statistics and record the display with NotifyMessageManager.
 */
package com.welvitix.android.module.message.notification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welvitix.R;
import com.welvitix.android.common.manager.BitmapLoader;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationReceiver;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.NotifyMgrWrapper;
import com.welvitix.android.module.message.notification.model.NotifyModel;
import com.welvitix.android.module.message.notification.model.NotifyViews;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.support.db.entity.MessageEntity;

import java.io.File;

public class Style1Renderer implements NotifyStyle {

    private Context context;

    public Style1Renderer() {
        this.context = AppContextProvider.getContext();
    }

    @Override
    public void render(MessageEntity message) {
        MessageLogger.verbose("message %s", message);
        NotifyModel model = new NotifyModel();
        model.id = message.id;
        model.title = message.title;
        model.summary = message.summary;
        // An icon that is not cached falls back to the launcher mipmap, so the layout always gets
        // a bitmap.
        model.icon = loadIcon(message.extraData.icon, R.mipmap.ic_launcher);
        // The picture stays null when it is not cached, and then no expanded layout is built.
        model.picture = loadPicture(message.extraData.picture);
        NotifyViews views = buildViews(model);
        Intent intent = new Intent("action.notification.landing.style1.content");
        intent.setClass(context, NotificationReceiver.class);
        intent.putExtra(MessageEntity.class.getName(), message);
        // Request code message.id with FLAG_UPDATE_CURRENT means a later message with the same id
        // and action reuses this PendingIntent but with the new extras, so a tap delivers the
        // newest message.
        model.contentIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On false, nothing is reported and the message is not marked as displayed.
        boolean send = NotifyMgrWrapper.getInstance().send(model, views);
        if (send) {
            MessageStatReporter.reportAction("none_dau", "show", "1", message);
            // Three-state value: null when the message has no picture URL, otherwise whether Glide
            // has that picture cached.
            Boolean picUrl = TextUtils.isEmpty(message.extraData.picture) ? null : GlideImageLoader.getInstance().isCached(message.extraData.picture);
            MessageStatReporter.reportPicLoad("1", message, GlideImageLoader.getInstance().isCached(message.extraData.icon), picUrl);
            NotifyMessageManager.getInstance().displayMessage(message);
        }
    }

    private NotifyViews buildViews(NotifyModel model) {
        NotifyViews views = new NotifyViews();
        RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.notification_style_1_small);
        // In the compact layout, the summary, not the title, goes into tv_title.
        smallViews.setTextViewText(R.id.tv_title, model.summary);
        smallViews.setImageViewBitmap(R.id.iv_icon, model.icon);
        views.contentView = smallViews;
        // The expanded layout is added only when a picture was decoded. Otherwise bigContentView
        // stays null and NotifyMgrWrapper posts without BigPictureStyle.
        if (model.hasPicture()) {
            RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.notification_style_1_large);
            bigViews.setTextViewText(R.id.tv_title, model.title);
            bigViews.setTextViewText(R.id.tv_desc, model.summary);
            bigViews.setImageViewBitmap(R.id.iv_icon, model.picture);
            views.bigContentView = bigViews;
        }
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
            // radius, and the drawable's bitmap is what gets returned.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, iconFile.getAbsolutePath());
            drawable.setCornerRadius(ScreenUtil.dpToPx(2.0F));
            icon = drawable.getBitmap();
        }
        return icon;
    }

    private Bitmap loadPicture(String url) {
        File picFile = GlideImageLoader.getInstance().getFile(url);
        Bitmap picture = null;
        if (picFile != null && picFile.exists()) {
            // Decodes the cached picture bounded by the screen width and a 130dp height. With no
            // cached file the result stays null.
            picture = BitmapLoader.load(picFile, ScreenUtil.getScreenWidth(), ScreenUtil.dpToPx(130.0F));
        }
        return picture;
    }
}
