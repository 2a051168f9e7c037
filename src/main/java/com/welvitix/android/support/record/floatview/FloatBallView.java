/*
 * Drives the floating record ball. It follows the finger by rewriting its
 * WindowManager.LayoutParams through FloatWindowManager, snaps to the nearer side on release, and
 * closes when dropped on the delete area. A short press becomes a click that toggles the arc menu.
 * Recording callbacks set isRecording, arc-menu status changes set ballType, and refreshViews
 * draws the ball from those two fields. setParams must supply the layout params before the first
 * drag.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.support.record.RecordConfig;
import com.welvitix.android.support.record.RecordObserver;
import com.welvitix.android.support.record.RecordController;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FloatBallView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        FloatWindowManager.ArcMenuStatusListener,
        RecordObserver {

    private ImageView recordIcon;
    private TextView durationText;

    /**
     * 用于更新小悬浮球的位置
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * These hold the raw screen coordinates of the previous event. Each move applies only the
     * change since then, so the ball travels with the finger instead of jumping to its absolute
     * position.
     */
    float lastRawX, lastRawY;

    private int ballWidth; // 控件宽度

    private boolean isRecording; // 记录录制状态
    /**
     * This is set from arc-menu status codes 1 and 2, and refreshViews draws nothing for any other
     * value.
     */
    private int ballType = 2; // 当前悬浮球样式
    /**
     * This is the screen height minus the ball size, computed once in initViews, and drags keep y
     * at or below it.
     */
    private int maxY; // 悬浮球最大停靠位置
    private int edgeMargin; // 区分拖动与点击的最小距离
    float downRawX, downRawY; // 记录按下的位置，用来区分是否是拖动还是点击

    public FloatBallView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.float_ball_layout, this);

        recordIcon = (ImageView) findViewById(R.id.iv_record);
        durationText = (TextView) findViewById(R.id.tv_duration);
        ballWidth = (int) getResources().getDimension(R.dimen.float_ball_width);
        // For example, 5 dp is 15 px at density 3. A release within that distance of the press on
        // both axes counts as a click.
        edgeMargin = ScreenUtil.dpToPx(getContext(), 5.0F);

        // 添加监听，使用触摸和点击来实现悬浮球的移动和点击功能
        setOnTouchListener(this);
        setOnClickListener(this);

        // init the allow move area of the ball
        maxY = ScreenUtil.getScreenHeight(getContext()) - FloatWindowManager.getInstance().getBallSize();
    }

    /**
     * A showing menu is first marked CLOSE, so the toggle that follows starts from a known state.
     * A hidden menu is toggled directly.
     */
    @Override
    public void onClick(View view) {

        EasyFragmentLogger.debug("onClick----(%d,%d)", FloatWindowManager.getInstance().getScreenWidth(),
                FloatWindowManager.getInstance().getScreenHeight());

        if (FloatWindowManager.getInstance().isArcMenuShowing()) {
            FloatWindowManager.getInstance().setArcMenuStatus(ArcMenu.Status.CLOSE);
        }

        FloatWindowManager.getInstance().toggleArcMenu();
        EasyFragmentLogger.debug("Float Menu Test---FloatBallView onClick,"+FloatWindowManager.getInstance().isArcMenuShowing());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While FloatWindowManager forbids moving, move events are consumed and ignored. Down and
        // up still run, so taps keep working.
        if (!FloatWindowManager.getInstance().shouldBallMove() && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        boolean consumed = false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取按下时的坐标，存为lastRawX、lastRawY，以及按下位置downRawX、downRawY
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();

                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // 获取移动时的x和y相对于上一次的变化值
                float dx = motionEvent.getRawX() - lastRawX;
                float dy = motionEvent.getRawY() - lastRawY;

                EasyFragmentLogger.debug("mLayoutParams.y = %d,y = %f,ScreenHeight = %d", layoutParams.y, dy, ScreenUtil.getScreenHeight(getContext()));

                // The compound assignment truncates the float sum to an int, and x has no bounds
                // during the drag; the release later snaps it to an edge.
                layoutParams.x += dx;

                // Only the bottom limit applies here. For example, with maxY 1800, y 1790 and dy
                // 20, the sum 1810 is not below maxY, so y becomes 1800.
                if (layoutParams.y + dy < maxY) {
                    layoutParams.y += dy;
                } else {
                    layoutParams.y = maxY;
                }

                // If the window update fails, the error is printed and the drag continues with the
                // next event.
                try {
                    FloatWindowManager.getInstance().updateView(this, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 将此时的坐标作为lastRawX、lastRawY，为下次移动计算做准备
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();

                // The close view is shown on every move and hidden again on release.
                FloatWindowManager.getInstance().showCloseView();

                consumed = false;
                break;
            case MotionEvent.ACTION_UP:
                float upRawX = motionEvent.getRawX();
                float upRawY = motionEvent.getRawY();

                // This is tested at the finger's release point, before the snap moves the ball.
                boolean inDeleteArea = FloatWindowManager.getInstance().isInDeleteArea(upRawX, upRawY);

                // 悬浮球靠近左右边缘停靠
                float x;
                // The side comes from where the finger lifts, split at half the screen width using
                // integer division. For example, a width of 1080, a ballWidth of 120 and a
                // defaultBallX of 10 put a right-hand ball at x 950.
                if (upRawX < FloatWindowManager.getInstance().getScreenWidth() / 2) {
                    x = FloatWindowManager.defaultBallX;
                } else {
                    x = FloatWindowManager.getInstance().getScreenWidth() - ballWidth - FloatWindowManager.defaultBallX;
                }
                ViewTracker.trackFloatBallPosition(x, upRawY);
                layoutParams.x = (int) x;

                EasyFragmentLogger.debug("position--(%f,%f)", x, upRawY);

                try {
                    FloatWindowManager.getInstance().updateView(this, layoutParams);

                    FloatWindowManager.getInstance().hideCloseView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When ActionDispatcher is enabled, its dispatch takes the place of hiding the
                // ball and tracking the close.
                if (inDeleteArea) {
                    if (ActionDispatcher.getInstance().isEnabled()) {
                        ActionDispatcher.getInstance().dispatch(3, 2, this);

                    } else {
                        FloatWindowManager.getInstance().hideFloatBall();
                        ViewTracker.trackFloatBallClick("close");
                    }
                }

                // 判断当前触摸是在移动还是在点击中
                if (Math.abs(upRawX - downRawX) > edgeMargin || Math.abs(upRawY - downRawY) > edgeMargin) {
                    consumed = true;
                } else {
                    consumed = false;
                }
                break;
        }
        // Returning true after a drag consumes the release, so the view's click handling does not
        // run. Down and move return false, which leaves the press to normal click detection.
        return consumed;
    }

    /**
     * Until setParams supplies params, these report the screen centre.
     */
    public int getFloatBallX() {
        return (layoutParams == null ? FloatWindowManager.getInstance().getScreenWidth() / 2 : layoutParams.x);
    }

    public int getFloatBallY() {
        return (layoutParams == null ? FloatWindowManager.getInstance().getScreenHeight() / 2 : layoutParams.y);
    }

    public void setParams(WindowManager.LayoutParams params){
        this.layoutParams = params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These registrations are paired with the removals in onDetachedFromWindow, so a detached
        // ball receives no more callbacks.
        RecordController.getInstance().registerObserver(this);
        FloatWindowManager.getInstance().addArcMenuStatusListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecordController.getInstance().unregisterObserver(this);
        FloatWindowManager.getInstance().removeArcMenuStatusListener(this);
    }

    @Override
    public void onRecordStart() {
        isRecording = true;
    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    /**
     * Progress updates also set isRecording, so the ball shows recording even if onRecordStart
     * never arrived. Seconds are scaled to milliseconds (75 becomes 75000), and the text is
     * written only when ballType is 2.
     */
    @Override
    public void onSpaceChanged(long elapsedSeconds, long processedFileSizeInMB) {
        isRecording = true;

        if (ballType == 2) {
            String timespan = DateUtils.formatDuration(elapsedSeconds * 1000);
            durationText.setText(timespan);
        }

        refreshViews();
    }

    /**
     * config must be non-null, because its filePath is read for the log.
     */
    @Override
    public void onRecordStop(RecordConfig config) {
        isRecording = false;
        EasyFragmentLogger.debug(config.filePath);
        refreshViews();
    }

    /**
     * Type 2 shows the duration text while recording and the close icon otherwise. Type 1 shows
     * the open icon whatever the recording state.
     */
    private void refreshViews(){
        if (ballType == 2 && isRecording) {
            recordIcon.setVisibility(View.GONE);
            durationText.setVisibility(View.VISIBLE);

        } else if (ballType == 2 && !isRecording) {
            durationText.setVisibility(View.GONE);
            recordIcon.setImageResource(R.drawable.float_ball_close);
            recordIcon.setVisibility(View.VISIBLE);
        } else if (ballType == 1) {
            durationText.setVisibility(View.GONE);
            recordIcon.setVisibility(View.VISIBLE);
            recordIcon.setImageResource(R.drawable.float_ball_open);
        }
    }

    @Override
    public void setOnArcMenuStatusChanged(int stateCode) {
        EasyFragmentLogger.debug("status = %d", stateCode);
        if(2 == stateCode) {
            ballType = 2;
        } else if (1 == stateCode) {
            ballType = 1;
        }

        EasyFragmentLogger.debug("mFloatBallType = %d", ballType);

        refreshViews();
    }
}
