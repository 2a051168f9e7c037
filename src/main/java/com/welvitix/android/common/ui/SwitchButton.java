/*
 * A two-state switch view drawn from four bitmaps: a background and a thumb icon for each state.
 * The checked flag picks which pair is drawn, and thumbOffset places the thumb between 0 and
 * maxOffset. setChecked snaps the thumb to one end and redraws. Touch handling drags the thumb,
 * then on release toggles it for a tap or snaps it to the nearer end, and reports the result to
 * the listener; calling setChecked directly never reaches the listener.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvitix.R;

/**
 * Switch开关按钮
 */
public class SwitchButton extends View {

    private Paint paint;
    private Bitmap onIcon;
    private Bitmap offIcon;
    private Bitmap onBackground;
    private Bitmap offBackground;
    private boolean checked = false;                      //当前状态
    private int touchStartX;                                //按下的开始位置
    private int moveDistance;                               //滑动的距离
    private int thumbOffset;                                //滑块与左边的偏移量
    private int maxOffset;                                //滑块与左边的最大偏移量
    
    private OnCheckChangedListener listener;                //状态改变接口

    /**
     * 当状态改变时的回调
     */
    public interface OnCheckChangedListener {
        public void onCheckChanged(View view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
        initView(null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.BLUE);// 画笔为蓝色
        onIcon = toBitmap(getResources().getDrawable(R.drawable.ic_switch_on));
        offIcon = toBitmap(getResources().getDrawable(R.drawable.ic_switch_off));
        onBackground = toBitmap(getResources().getDrawable(R.drawable.ic_switch_bg_on));
        offBackground = toBitmap(getResources().getDrawable(R.drawable.ic_switch_bg_off));

        // maxOffset comes from the on-state bitmaps and also places the off icon. The view starts
        // checked, with no listener call.
        maxOffset = onBackground.getWidth() - onIcon.getWidth();
        setChecked(true);
    }

    /**
     * 设置显示状态
     */
    public void setChecked(boolean checked) {
        if (checked) {// 显示开启状态
            thumbOffset = maxOffset;
            this.checked = true;
        } else {
            thumbOffset = 0;
            this.checked = false;
        }
        invalidate();
    }

    /**
     * 测量尺寸的回调方法
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always exactly the size of the
        // on-state background.
        setMeasuredDimension(onBackground.getWidth(), onBackground.getHeight());
    }

    /**
     * 绘制视图的回调方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            // 1.绘制开关状态的背景
            canvas.drawBitmap(onBackground, 0, 0, paint);
            // 2.绘制开关状态的图标
            canvas.drawBitmap(onIcon, thumbOffset, 0, paint);
        } else {
            // 1.绘制关闭状态的背景
            canvas.drawBitmap(offBackground, 0, 0, paint);
            // 2.绘制关闭状态的图标
            canvas.drawBitmap(offIcon, thumbOffset, 0, paint);

        }
    }

    /**
     * 设置状态变化监听器
     */
    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 触摸事件的事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true below claims the gesture from ACTION_DOWN on, which is what lets this
        // view receive the later MOVE and UP events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) event.getX();
                break;

            // Each move adds the change in x since the last event to thumbOffset and to the
            // running total moveDistance; the cast truncates, so a move of 3.7 px counts as 3.
            // checked does not change while dragging, so the current state's bitmaps are drawn.
            case MotionEvent.ACTION_MOVE:
                // 1.获取当前滑动到的位置
                float touchCurrentX = event.getX();
                // 2.获取滑动的距离
                int moveLength = (int) (touchCurrentX - touchStartX);
                // 3.计算偏移量
                thumbOffset += moveLength;
                // 4.对当前位置作赋值
                touchStartX = (int) event.getX();
                // 5.获取累计偏移量
                moveDistance += Math.abs(moveLength);
                break;

            case MotionEvent.ACTION_UP:
                // Less than 5 px of total movement counts as a tap and flips the state. Otherwise
                // the thumb snaps by position: with maxOffset 60, an offset of 30 or more ends
                // checked and 29 ends unchecked.
                if (moveDistance < 5) {
                    // 修改显示状态
                    if (checked) {
                        setChecked(!checked);
                    } else {
                        setChecked(!checked);
                    }
                    // The listener receives the state after setChecked has applied it.
                    if (listener != null) {
                        listener.onCheckChanged(this, checked);
                    }
                } else {
                    // 根据滑动的距离判断状态
                    if (thumbOffset >= (maxOffset / 2)) {
                        setChecked(true);// 显示开启状态
                    } else {
                        setChecked(false);
                    }
                    if (listener != null) {
                        listener.onCheckChanged(this, checked);
                        invalidate();
                    }
                }
                // 清空累计滑动
                moveDistance = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: the thumb goes back to the shown state.
                setChecked(checked);
                moveDistance = 0;
                break;
        }
        // The clamp keeps a drag within 0 to maxOffset; it runs after every event, but only MOVE
        // can push the offset out of range.
        if (thumbOffset < 0) {
            thumbOffset = 0;
        }
        if (thumbOffset > maxOffset) {
            thumbOffset = maxOffset;
        }
        // 强制重新绘制视图
        invalidate();
        return true;
    }

    /**
     * 将Drawable转换为Bitmap
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap; any other drawable is rendered once into a
        // new ARGB_8888 bitmap at its intrinsic size.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

}
