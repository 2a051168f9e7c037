/*
 * Singleton that shows the screen-recording overlay windows through a WindowOperator: a floating
 * ball, an arc menu beside it, a close target, a save-records panel, a screenshot-share card and
 * short toast strips. Every window uses system-alert LayoutParams with the same non-focusable
 * flags, anchored top-left except the screenshot card. The ball, menu, close and record views and
 * params sit in static fields, so positions survive between calls. showFloatBall adds the ball and
 * subscribes to orientation changes, toggleArcMenu places the menu against the ball after clamping
 * the ball vertically, and hideFloatBall tears both down. Arc menu open or close changes go to
 * registered ArcMenuStatusListeners as 1 or 2.
 */
package com.welvitix.android.support.record.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.manager.ScreenOrientationManager;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.support.record.RecordController;
import com.welvitix.android.support.record.floatview.ArcMenu;
import com.welvitix.android.support.record.floatview.FloatArcMenu;
import com.welvitix.android.support.record.floatview.FloatBallView;
import com.welvitix.android.support.record.floatview.FloatCloseView;
import com.welvitix.android.support.record.floatview.SaveRecordsView;
import com.welvitix.android.support.record.floatview.ScreenshotShareView;

import io.reactivex.functions.Consumer;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 悬浮窗管理类，负责是悬浮窗的创建与删除
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FloatWindowManager implements ScreenOrientationManager.OrientationListener {
    /**
     * Pixel sizes read from dimension resources in init; ballSize sets the ball window, and with
     * menuRadius and menuWidth it sets the arc menu window size.
     */
    int ballSize;
    int menuRadius;
    /**
     * 11dp converted to pixels once at class load from the app context; it is the ball's default
     * left offset and is also subtracted in the default Y.
     */
    public static final int defaultBallX = ScreenUtil.dpToPx(AppContextProvider.getContext(), 11);
    int menuWidth;
    private Context context;
    /**
     * Views, params and shown flags are static, so they stay with the class rather than any one
     * instance.
     */
    private static FloatBallView floatBall;
    private static FloatCloseView closeView;
    private static SaveRecordsView saveRecordsView;

    private WindowOperator windowOperator;
    private static WindowManager.LayoutParams ballParams;
    private static WindowManager.LayoutParams arcMenuParams;
    private static WindowManager.LayoutParams closeParams;
    private static WindowManager.LayoutParams recordParams;
    /**
     * These flags keep a view from being added twice or removed when it was never added.
     */
    private static boolean floatBallShown;
    private static boolean closeViewShown;
    /**
     * Overwritten by every showFloatBall call; read back by isAutoSource and getRecordSource.
     */
    private static String recordSource;
    /**
     * Raw pixels, not dp, added around the arc menu in toggleArcMenu.
     */
    int margin = 25;//悬浮球和菜单内边距

    private static FloatArcMenu arcMenu;
    private static FloatWindowManager instance = null;

    /**
     * Lazily builds the single instance under a class lock, checking for null again inside the
     * lock so that two threads arriving together create only one.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    private FloatWindowManager() {
        init();
    }

    private ScreenshotShareView screenshotView;

    /**
     * 初始化
     */
    private void init() {
        // Everything here uses the application context, so the manager holds no activity.
        context = AppContextProvider.getContext();
        windowOperator = new WindowManagerCompatOperator();
        ballSize = (int) context.getResources().getDimension(R.dimen.float_ball_width);
        menuRadius = (int) context.getResources().getDimension(R.dimen.arc_menu_radius);
        menuWidth = (int) context.getResources().getDimension(R.dimen.arc_menu_width);
    }

    /**
     * Guarded by its own monitor in add, remove and notify.
     */
    private List<ArcMenuStatusListener> listeners = new ArrayList<ArcMenuStatusListener>();

    /**
     * 显示悬浮球
     *
     * @param recordSource
     */
    public void showFloatBall(String recordSource) {
        // The ball view is built once and reused on each later show.
        if (floatBall == null) {
            floatBall = new FloatBallView(context);
        }

        // Params survive until hideFloatBall nulls them, so after removeFloatBall the ball comes
        // back where it was, and after hideFloatBall it returns to the default spot.
        if (ballParams == null) {
            int x, y;
            x = getBallX();
            y = getBallY();
            EasyFragmentLogger.debug("x = %d,y =%d", x, y);
            ballParams = new WindowManager.LayoutParams();
            // 设置LayoutParams的type为WindowManager.LayoutParams.TYPE_SYSTEM_ALERT，
            ballParams.gravity = Gravity.LEFT | Gravity.TOP;
            ballParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            ballParams.flags = getWindowFlags();
            ballParams.format = PixelFormat.RGBA_8888;
            ballParams.x = x;
            ballParams.y = y;
        }

        EasyFragmentLogger.debug("showFloatBall---(%d,%d)", ballParams.x + ballSize / 2, ballParams.y + ballSize / 2);
        // Size is reapplied on every call, even when the params already existed.
        ballParams.width = ballSize;
        ballParams.height = ballSize;
        floatBall.setParams(ballParams);

        // Only the first show adds the window and starts listening to orientation changes; later
        // calls just refresh params and the source.
        if (!floatBallShown) {
            windowOperator.addView(floatBall, ballParams);
            floatBallShown = true;

            ScreenOrientationManager.getInstance().enable();
            ScreenOrientationManager.getInstance().addObserver(this);

            ViewTracker.trackFloatBallEvent("show", null);
        }
        // Assigns the static field; it runs even when the ball was already shown.
        this.recordSource = recordSource;
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        // Closes the menu window first so it is not left floating without its ball.
        hideArcMenu();
        if (floatBallShown && floatBall != null) {
            windowOperator.removeView(floatBall);
            floatBallShown = false;
            hideCloseView();
            // Clearing params makes the next showFloatBall fall back to getBallX and getBallY
            // defaults.
            ballParams = null;

            ScreenOrientationManager.getInstance().disable();
            ScreenOrientationManager.getInstance().removeObserver(this);
        }
    }

    public void removeFloatBall() {
        // Same teardown as hideFloatBall but keeps ballParams and leaves the arc menu alone, so a
        // later show reuses the last position.
        if (floatBallShown && floatBall != null) {
            windowOperator.removeView(floatBall);
            floatBallShown = false;
            hideCloseView();

            ScreenOrientationManager.getInstance().disable();
            ScreenOrientationManager.getInstance().removeObserver(this);
        }
    }

    public int getBallX() {
        // Returns the live window X once the ball has params.
        return ballParams == null ? defaultBallX : ballParams.x;
    }

    public int getBallY() {
        // Without params, the ball is centred vertically then raised by defaultBallX; for a 1920px
        // screen, a 100px ball and defaultBallX 33 this gives 960 - 50 - 33 = 877.
        return ballParams == null ? getScreenHeight() / 2 - ballSize / 2 - defaultBallX : ballParams.y;
    }

    public void toggleArcMenu() {
        // Params are built once; only position and size are recomputed on each toggle.
        if (arcMenuParams == null) {
            arcMenuParams = new WindowManager.LayoutParams();
            arcMenuParams.gravity = Gravity.LEFT | Gravity.TOP;
            arcMenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            arcMenuParams.flags = getWindowFlags();
            arcMenuParams.format = PixelFormat.RGBA_8888;
        }
        if (arcMenu == null) {
            arcMenu = new FloatArcMenu(context);
            // Any status change from the menu is forwarded as 1 when it is open and 2 otherwise.
            arcMenu.setOnMenuStatusChangeListener((group, status) -> {
                notifyStatusChanged(arcMenu.isMenuOpen() ? 1 : 2);
            });
        }

        // Clamping reads the menu height already stored in arcMenuParams, before this call
        // recomputes it, and may move the ball so the menu placed below fits on screen.
        clampBallPosition();
        arcMenuParams.x = floatBall.getFloatBallX();
        // The menu window starts menuRadius plus margin above the ball so the arc can spread up
        // and down around it.
        arcMenuParams.y = floatBall.getFloatBallY() - menuRadius - margin;

        // With ballSize 100, menuWidth 60, menuRadius 200 and margin 25, width is 80 + 200 + 25 =
        // 305 and height is 400 + 80 + 50 = 530.
        arcMenuParams.width = (ballSize + menuWidth) / 2 + menuRadius + margin;//弧形菜单的宽度
        arcMenuParams.height = menuRadius * 2 + (menuWidth + ballSize) / 2 + margin * 2;//弧形菜单的高度
        EasyFragmentLogger.debug("ballWidth = %d,radius = %d,menuWidth = %d", ballSize, menuRadius, menuWidth);
        EasyFragmentLogger.debug("width = %d,height = %d", arcMenuParams.width, arcMenuParams.height);

        // A ball in the left half opens the menu to the right (LEFT position) and otherwise to the
        // other side; on a 1080px screen x = 33 picks LEFT.
        if (arcMenuParams.x < (ScreenUtil.getScreenWidth(context) / 2)) {
            arcMenu.setPosition(ArcMenu.Position.LEFT);
        } else {
            arcMenu.setPosition(ArcMenu.Position.RIGHT);
        }

        // The event label comes from the open state read before refreshState runs.
        ViewTracker.trackFloatBallEvent(isArcMenuShowing() ? "contract" : "expand", null);

        arcMenu.refreshState();
        // Whether the window is added or removed follows the open state read after refreshState.
        if (isArcMenuShowing()) {
            windowOperator.addView(arcMenu, arcMenuParams);
        } else {
            windowOperator.removeView(arcMenu);
        }
    }

    public boolean isArcMenuShowing() {
        return arcMenu != null && arcMenu.isMenuOpen();
    }

    public void setArcMenuStatus(ArcMenu.Status status) {
        if (arcMenu != null) {
            arcMenu.setCurrentStatus(status);
        }
    }

    public void hideArcMenu() {
        // Only removes the window; the menu's own open state is not changed here.
        if (isArcMenuShowing()) {
            windowOperator.removeView(arcMenu);
        }
    }

    private void clampBallPosition() {
        // Reads arcMenuParams without a null check, so it must run after toggleArcMenu has created
        // them.
        if (floatBall == null) return;
        if (ballParams == null) return;
        int menuHeight = arcMenuParams.height;
        int menuY = arcMenuParams.y;
        int ballY = ballParams.y;

        // With a 530px menu, a 100px ball and a 1920px screen, minY = 265 - 50 = 215 and maxY =
        // 1920 - 265 - 100 = 1555, so y = 100 becomes 215.
        int minY = menuHeight / 2 - ballSize / 2;
        int maxY = getScreenHeight() - menuHeight / 2 - ballSize;
        // Strictly inside the range returns without touching the window; a Y equal to a bound
        // changes nothing but still falls through to the update.
        if (ballY > minY && ballY < maxY) return;
        if (ballY < minY) {
            ballParams.y = minY;
        } else if (ballY > maxY) {
            ballParams.y = maxY;
        }

        EasyFragmentLogger.debug("minY = %d,maxY =%d", minY, maxY);
        if (arcMenuParams != null) {
            EasyFragmentLogger.debug("FloatArcMenu x = %d,y = %d,height = %d", arcMenuParams.x, arcMenuParams.y, arcMenuParams.height);
        }
        EasyFragmentLogger.debug("FloatBall x = %d,y = %d,height = %d", ballParams.x, ballParams.y, ballParams.height);
        // Pushes the clamped Y to the live ball window.
        windowOperator.updateView(floatBall, ballParams);
    }

    public void updateView(View view, WindowManager.LayoutParams params) {
        // Lets ball and menu views move their own windows through the same operator.
        windowOperator.updateView(view, params);
    }

    public void showSaveRecords(@NonNull String videoPath) {
        // Width and height stay at the no-arg constructor's defaults, which fill the screen from
        // the top-left corner.
        if (recordParams == null) {
            recordParams = new WindowManager.LayoutParams();
            // 设置LayoutParams的type为WindowManager.LayoutParams.TYPE_SYSTEM_ALERT，
            recordParams.gravity = Gravity.LEFT | Gravity.TOP;
            recordParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            recordParams.flags = getWindowFlags();
            recordParams.format = PixelFormat.RGBA_8888;
            recordParams.x = 0;
            recordParams.y = 0;
        }
        if (saveRecordsView == null) {
            saveRecordsView = new SaveRecordsView(context);
        }
        // Adds on every call, with no shown flag, then hands the path to the view.
        windowOperator.addView(saveRecordsView, recordParams);
        saveRecordsView.setVideoPath(videoPath);
    }

    public void hideSaveRecords() {
        windowOperator.removeView(saveRecordsView);
    }

    public void showCloseView() {
        // Skipped while recording and when already shown.
        if(RecordController.getInstance().isRecording() || closeViewShown) {
            return;
        }

        int width = (int) context.getResources().getDimension(R.dimen.float_close_width);
        if (closeParams == null) {
            closeParams = new WindowManager.LayoutParams();
            closeParams.gravity = Gravity.LEFT | Gravity.TOP;
            closeParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            closeParams.flags = getWindowFlags();
            closeParams.format = PixelFormat.RGBA_8888;
            closeParams.width = width;
            closeParams.height = width;
        }

        // Centred horizontally and 100dp above the bottom; a 1080px screen with a 150px target
        // gives x = 465.
        int x = (getScreenWidth() - width) / 2;
        int y = getScreenHeight() - ScreenUtil.dpToPx(context, 100);
        closeParams.x = x;
        closeParams.y = y;

        if (closeView == null) {
            closeView = new FloatCloseView(context);
        }
        windowOperator.addView(closeView, closeParams);
        closeViewShown = true;
    }

    public void hideCloseView() {
        if (closeViewShown && closeView != null) {
            windowOperator.removeView(closeView);
            closeViewShown = false;
            // Dropping the view means each show builds a fresh close target.
            closeView = null;
        }
    }

    /**
     * 悬浮球是否在删除区域
     */
    public boolean isInDeleteArea(float x, float y) {
        // The close target's rectangle is grown by one ball width on each side, so a near miss
        // still counts; it reads ballParams, which must exist when closeParams does.
        boolean inDeleteArea = false;
        if (closeParams != null) {
            int ballWidth = ballParams.width;
            // Close target at (490, 1620), 100px wide, with a 100px ball gives the area 390..690
            // by 1520..1820.
            RectF deleteArea = new RectF(closeParams.x - ballWidth, closeParams.y - ballWidth, closeParams.x + closeParams.width + ballWidth,
                    closeParams.y + closeParams.height + ballWidth);
            EasyFragmentLogger.debug("deleteArea----(%d,%d,%d,%d)", closeParams.x - ballWidth, closeParams.y - ballWidth, closeParams.x + closeParams.width + ballWidth, closeParams.y + closeParams.height + ballWidth);
            EasyFragmentLogger.debug("float ball----(%f,%f)", x, y);
            if (deleteArea.contains(x, y)) {
                inDeleteArea = true;
                EasyFragmentLogger.debug("float ball is in delete area");
            }
        }
        return inDeleteArea;
    }

    public void addArcMenuStatusListener(ArcMenuStatusListener listener) {
        // Null throws IllegalArgumentException and a listener already present throws
        // IllegalStateException, so each listener is held at most once.
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                throw new IllegalStateException("OnArcMenuStatusListener " + listener + " is already registered.");
            }
            listeners.add(listener);
        }
    }

    public void removeArcMenuStatusListener(ArcMenuStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (listeners) {
            // Removing an unregistered listener throws rather than being ignored.
            int i = listeners.indexOf(listener);
            if (i == -1) {
                throw new IllegalStateException("OnArcMenuStatusListener " + listeners + " was not registered.");
            }
            listeners.remove(i);
        }
    }

    public interface ArcMenuStatusListener {
        /**
         * Receives 1 when the arc menu opened and 2 otherwise, as sent from toggleArcMenu's menu
         * listener.
         */
        void setOnArcMenuStatusChanged(int status);
    }

    public void notifyStatusChanged(int status) {
        if (listeners != null) {
            // Callbacks run while the list is iterated under its lock, so a listener must not add
            // or remove listeners from inside the callback.
            synchronized (listeners) {
                for (FloatWindowManager.ArcMenuStatusListener listener : listeners) {
                    listener.setOnArcMenuStatusChanged(status);
                }
            }
        }
    }

    public int getBallSize() {
        return ballSize;
    }

    @Override
    public void onOrientationChanged2(int newOrientation) {
        EasyFragmentLogger.debug("notifyScreenOrientationChanged %d", newOrientation);
    }

    /**
     * 显示视图，并在指定毫秒数后将其移除
     */
    public void showViewDelayed(long delay, final View view, WindowManager.LayoutParams params) {
        // The view appears at once and is removed on the main thread after delay milliseconds.
        windowOperator.addView(view, params);

        io.reactivex.Flowable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        EasyFragmentLogger.debug("%d", aLong);
                        windowOperator.removeView(view);

                    }
                });
    }

    public void showToastResId(@StringRes int resId) {
        TextView textView = createToastView();
        textView.setText(resId);
        // Each toast gets its own view and params and stays for 3000 ms.
        showViewDelayed(3000, textView, createToastParams());
    }

    public void showToastText(String text) {
        TextView textView = createToastView();
        // Replaces the background colour set in createToastView.
        textView.setBackgroundColor(context.getResources().getColor(R.color.color_FF3434));
        textView.setText(text);
        showViewDelayed(3000, textView, createToastParams());
    }

    private WindowManager.LayoutParams createToastParams() {
        WindowManager.LayoutParams toastParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置LayoutParams的type为WindowManager.LayoutParams.TYPE_SYSTEM_ALERT，
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = getWindowFlags();
        params.format = PixelFormat.RGBA_8888;
        params.x = 0;
        params.y = 0;
        // A full-width strip 35dp tall at the top-left corner of the screen.
        params.width = getScreenWidth();
        params.height = ScreenUtil.dpToPx(context, 35);
        return params;
    }

    private TextView createToastView() {
        // The 35dp height set here matches the window height from createToastParams.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtil.dpToPx(context, 35);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(context.getResources().getColor(R.color.color_00B7FF));
        return textView;
    }

    private int getWindowFlags() {
        // NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
        // NOT_FOCUSABLE keeps key input focus away from the overlay.
        return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public int getScreenWidth() {
        // Size of the default display from the operator's WindowManager, used for centring and
        // clamping.
        return windowOperator.getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight() {
        return windowOperator.getWindowManager().getDefaultDisplay().getHeight();
    }

    public boolean shouldBallMove() {
        // Stored in shared preferences; true is passed as the fallback value when nothing is
        // saved.
        return SharedPrefsUtil.getBoolean4("key_should_float_ball_move", true);
    }

    public void setShouldBallMove(boolean shouldBallMove) {
        SharedPrefsUtil.saveBoolean("key_should_float_ball_move", shouldBallMove);
    }

    public boolean isBallShown() {
        return floatBallShown;
    }

    public boolean isAutoSource() {
        // True only for the exact string "auto".
        return !TextUtils.isEmpty(recordSource) && recordSource.equals("auto");
    }

    public String getRecordSource() {
        // Null or empty falls back to "app".
        return TextUtils.isEmpty(recordSource) ? "app" : recordSource;
    }

    public void showScreenshotShare(String screenshotSavePath) {
        // Params are rebuilt on each call: centred horizontally, 12dp below the top, sized from
        // dimension resources.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置LayoutParams的type为WindowManager.LayoutParams.TYPE_SYSTEM_ALERT，
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = getWindowFlags();
        params.format = PixelFormat.RGBA_8888;
        params.width = (int) context.getResources().getDimension(R.dimen.screenshot_view_width);
        params.height = (int) context.getResources().getDimension(R.dimen.screenshot_view_height);
        params.x = 0;
        params.y = ScreenUtil.dpToPx(context, 12);

        // The path is set only when the view is first created, so a new path takes effect after
        // hideScreenshotShare clears the view.
        if (screenshotView == null) {
            screenshotView = new ScreenshotShareView(context);
            screenshotView.setScreenshotPath(screenshotSavePath);
        }
        windowOperator.addView(screenshotView, params);
    }

    public void hideScreenshotShare() {
        // Nulling the view lets the next show build one with the new path.
        if (screenshotView != null) {
            windowOperator.removeView(screenshotView);
            screenshotView = null;
        }
    }
}
