/*
 * Image-style lock screen message. Once the base class has read the message in onShow, this view
 * gives the message block a white rounded background, shows the summary, loads the message picture
 * with Glide and wires the close, background and text taps. Whether the picture loaded is sent to
 * the statistics reporter as pic_shown. Each tap reports an action and then either finishes the
 * host activity or opens the message target.
 */
package com.welvitix.android.module.message.lockscreen.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvitix.R;
import com.welvitix.android.lib.glide.GlideImageLoader.ImageLoadBuilder;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.message.lockscreen.vm.LockScreenViewModel;
import com.welvitix.android.module.message.stat.MessageStatReporter;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

/**
 * 锁屏消息-图片类型
 */
@DialogLayout(R.layout.fragment_lock_screen_style_1)
public class LockScreenStyle1View extends LockScreenView<LockScreenViewModel> {

    @BindViewId(R.id.layout_message)
    View layoutMessage;

    @BindViewId(R.id.iv_pic)
    ImageView ivPic;

    @BindViewId(R.id.tv_content)
    TextView tvContent;

    @Override
    public void onShow() {
        // Must run first: the base onShow fills message from the fragment arguments, and every
        // line below reads it.
        super.onShow();

        float radius = ScreenUtil.dpToPx(3.0F);
        Drawable drawable = DrawableUtil.createRoundRectWithPadding(Color.WHITE, new float[]{}, new int[]{});

        DrawableUtil.setBackgroundCompat(layoutMessage, drawable);

        tvContent.setText(message.summary);

        // The default background drawable shows until the picture arrives; the model is the
        // picture field of the message's extra data, so extraData must be non-null.
        new ImageLoadBuilder()
                .setContext(ivPic.getContext())
                .setRequestOptions(RequestOptions.placeholderOf(R.drawable.default_background))
                .setModel(message.extraData.picture)
                .setRequestListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        MessageStatReporter.reportPicLoad(MessageStatReporter.REAL_POS_STYLE2, message, null, false);
                        // Returning true marks the failure as handled, so Glide applies no error
                        // drawable and the placeholder stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The listener returns true, so Glide does not set the resource on the
                        // target itself; the drawable has to be set here.
                        ivPic.setImageDrawable(resource);
                        MessageStatReporter.reportPicLoad(MessageStatReporter.REAL_POS_STYLE2, message,null, true);
                        return true;
                    }
                })
                .into(ivPic);

        // Close is reported with an empty action string and then finishes the host activity, which
        // ends the lock screen display.
        $.setOnClickListener(R.id.iv_close, view -> {
            MessageStatReporter.reportAction("", MessageStatReporter.LABEL_CLOSE, MessageStatReporter.REAL_POS_STYLE2, message);
            close();
        });

        // The background and the text share one behaviour: each reports a detail click and opens
        // the target, which also closes the screen.
        $.setOnClickListener(R.id.layout_background, view -> {
            MessageStatReporter.reportAction(MessageStatReporter.ACTION_CLICK, MessageStatReporter.LABEL_DETAIL, MessageStatReporter.REAL_POS_STYLE2, message);
            openDetail();
        });

        $.setOnClickListener(R.id.tv_content, view -> {
            MessageStatReporter.reportAction(MessageStatReporter.ACTION_CLICK, MessageStatReporter.LABEL_DETAIL, MessageStatReporter.REAL_POS_STYLE2, message);
            openDetail();
        });
    }
}
