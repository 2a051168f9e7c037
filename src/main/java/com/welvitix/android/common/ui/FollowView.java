/*
 * A custom-drawn follow control whose look is chosen by state. A state of -1 draws the default
 * follow text, FOLLOWED and FRIEND draw a centered badge bitmap, and 6 draws a caller-supplied
 * icon followed by text. setState picks a badge and loads its bitmap. The two setIconAndText
 * methods switch to state 6 and store the icon, spacing, text, size and color. Every setter ends
 * with invalidate so onDraw repaints from these shared fields.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.manager.BitmapLoader;

public class FollowView extends View {

    private Bitmap icon;
    private Bitmap followedBitmap;
    private Bitmap friendBitmap;
    private Paint bitmapPaint;

    private Paint textPaint;
    private Rect textBounds = new Rect();
    private float iconSpacing = 0;
    private String text = "";
    private String defaultText;
    private float textSize;
    private int textColor;

    /**
     * -1 until a setter changes it; 6 is used only inside this class and marks the custom
     * icon-and-text look.
     */
    private int state = -1;

    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapPaint = new Paint();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.color_ffffff));
        textColor = getResources().getColor(R.color.color_ffffff);
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_extra_small));
        defaultText = getResources().getString(R.string.video_detail_follow_text);

        textPaint.setTypeface(ResourcesCompat.getFont(getContext(),R.font.heavy));

        // Loaded up front so state 6 always has an icon; the icon-and-text setters replace it.
        icon = BitmapLoader.loadBitmap(getContext(), R.drawable.ic_followed);
    }

    public void setState(int state) {
        this.state = state;

        // Only FOLLOWED and FRIEND load a bitmap. Other values store the state alone; for example,
        // 0 makes onDraw draw nothing.
        switch (state) {
            case FollowersInfo.FOLLOWED:
                followedBitmap = BitmapLoader.loadBitmap(getContext(), R.drawable.ic_followed);
                break;
            case FollowersInfo.FRIEND:
                friendBitmap = BitmapLoader.loadBitmap(getContext(), R.drawable.ic_friend);
                break;

        }
        invalidate();
    }

    public void setIconAndTextRes(int iconRes, float iconSpacing, int textRes, float textSize, int textColor) {
        // Must match the 6 that onDraw checks for.
        final int selfState = 6;
        this.state = selfState;

        icon = BitmapLoader.loadBitmap(getContext(), iconRes);
        this.iconSpacing = iconSpacing;

        // A resource id of 0 means no text, drawn as an empty string.
        if (textRes != 0) {
            text = getResources().getString(textRes);
        }else{
            text = "";
        }
        this.textSize = textSize;
        // A color of 0 falls back to the white resource color.
        if (textColor == 0) {
            this.textColor = getResources().getColor(R.color.color_ffffff);
        } else {
            this.textColor = textColor;
        }
        invalidate();
    }

    public void setIconAndText(int iconRes, float iconSpacing, String text, float textSize, int textColor) {
        final int selfState = 6;
        this.state = selfState;

        icon = BitmapLoader.loadBitmap(getContext(), iconRes);
        this.iconSpacing = iconSpacing;

        // Null or empty text is stored as an empty string, so onDraw can measure it.
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }else{
            this.text = "";
        }
        this.textSize = textSize;
        if (textColor == 0) {
            this.textColor = getResources().getColor(R.color.color_ffffff);
        } else {
            this.textColor = textColor;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == -1) {
            // Centers the text by its bounds: on a 200x60 canvas, 80x20 text gets x = 60 and
            // baseline y = 40.
            textPaint.getTextBounds(defaultText, 0, defaultText.length(), textBounds);
            float x = canvas.getWidth() / 2f - textBounds.width() / 2f;
            float y = canvas.getHeight() / 2f + textBounds.height() / 2f;
            // The color is reset here because drawing state 6 sets textPaint to the custom color.
            textPaint.setColor(getResources().getColor(R.color.color_ffffff));
            canvas.drawText(defaultText, x, y, textPaint);

        } else if (state == FollowersInfo.FOLLOWED) {

            // Integer division centers the badge: a 100-wide canvas and a 31-wide bitmap give a
            // left edge of 34.
            canvas.drawBitmap(followedBitmap,
                    (canvas.getWidth() - followedBitmap.getWidth()) / 2,
                    (canvas.getHeight() - followedBitmap.getHeight()) / 2,
                    bitmapPaint);

        } else if (state == FollowersInfo.FRIEND) {
            canvas.drawBitmap(friendBitmap,
                    (canvas.getWidth() - friendBitmap.getWidth()) / 2,
                    (canvas.getHeight() - friendBitmap.getHeight()) / 2,
                    bitmapPaint);

        } else if (6 == state) {

            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // The centering width counts the icon and the text but not iconSpacing.
            final int width = icon.getWidth() + textBounds.width();
            float x = canvas.getWidth() / 2f - width / 2f;
            float y = canvas.getHeight() / 2f - icon.getHeight() / 2f;

            canvas.drawBitmap(icon,
                    x,
                    y,
                    bitmapPaint);

            // The text starts after the icon plus the given spacing.
            x += icon.getWidth() + iconSpacing;
            // The baseline uses the same centering as the default text; textBounds.height() / 2 is
            // integer division.
            y = canvas.getHeight() / 2f + textBounds.height() / 2;
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
