/*
 * A horizontal row showing a play count with its icon and a video duration, split by a divider
 * image, all inflated from one layout into this view. Each constructor inflates it and caches the
 * four child views. setPlayNum and setDuration set the two texts, and setStyle changes colours,
 * icons and text size from a set of bit flags.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;

/**
 * 视频播放数和时长显示布局
 */
public class VideoViewerAndDurationLayout extends LinearLayout {

    private int style;
    private ImageView playNumIcon;
    private TextView playNumText;
    private TextView durationText;
    private ImageView divider;

    public VideoViewerAndDurationLayout(Context context) {
        super(context);
        initView();
    }

    public VideoViewerAndDurationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoViewerAndDurationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_viewer_and_duration, this);

        playNumIcon = (ImageView) findViewById(R.id.iv_play_num);
        playNumText = (TextView) findViewById(R.id.tv_play_num);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        divider = (ImageView) findViewById(R.id.iv_divider);
    }

    /**
     * style 为位标志的组合：8 白色，4 灰色，1 小字号，2 超小字号
     */
    public void setStyle(int style) {
        this.style = style;

        // Flags are applied in this order and only ever set values, never reset them. With 12 (8
        // and 4), the gray colours and icons replace the white ones but the mask background stays,
        // and a later setStyle(4) still leaves that background in place.
        if (hasStyle(8)) {
            int bg_color = getContext().getResources().getColor(R.color.default_mask_black50);
            int angle = ScreenUtil.dpToPx(5.0F);
            setBackground(DrawableUtil.createRoundRectWithPadding(bg_color, new float[]{}, new int[]{}));
            playNumText.setTextColor(getResources().getColor(R.color.default_white));
            durationText.setTextColor(getResources().getColor(R.color.default_white));
            playNumIcon.setImageResource(R.drawable.ic_play_num_white);
            divider.setImageResource(R.drawable.video_viewer_and_duration_divider_white);
        }

         if (hasStyle(4)) {
             playNumText.setTextColor(getResources().getColor(R.color.color_9D9D9D));
             durationText.setTextColor(getResources().getColor(R.color.color_9D9D9D));
             playNumIcon.setImageResource(R.drawable.ic_play_num_black);
             divider.setImageResource(R.drawable.video_viewer_and_duration_divider_gray);

        }

        // With 3, both size flags match and the extra-small size, set last, wins.
        if (hasStyle(1)) {
            // getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            playNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));
        }

        if (hasStyle(2)) {
            playNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_extra_extra_small));
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_extra_extra_small));
        }
    }

    public void setPlayNum(String text) {
        playNumText.setText(text);
    }

    public void setDuration(String text) {
        durationText.setText(text);
    }


    // 判断当前样式是否包含指定的所有位
    private boolean hasStyle(int has) {
        // For example, style 9 contains 8 and 1, so hasStyle(8) and hasStyle(1) are true and
        // hasStyle(4) is false.
        return (style & has) == has;
    }
}
