/*
 * Plays a memory-clearing animation dialog and then hands the user back to the floating ball. When
 * data is initialized it kills background apps through MemoryManager, and the "arg_type" argument
 * picks one of two chained animation paths. On type 1, the frame image slides up, the Lottie clip
 * plays, a coloured result text appears, and the frame shrinks onto the ball's position. On any
 * other type, the frame and Lottie views are first moved to the ball; for type 2 the clip then
 * plays, the frame fades and the result shows as a toast. Each step starts the next from an
 * animation end listener, and both paths finish by closing the dialog and its activity and showing
 * the floating ball.
 */
package com.welvitix.android.module.community.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvitix.R;
import com.welvitix.android.lib.util.MemoryManager;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@DialogLayout(layoutId = R.layout.fragment_clear_memory)
@SuppressWarnings("unused")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ClearMemoryView extends BaseDialogView {

    /**
     * 类型,1.app首次打开.2.悬浮窗打开
     */
    private int clearType;

    /**
     * Kept hidden while the frame image animates; it is shown only while the clip plays in
     * playLottieEnd.
     */
    @BindViewId(viewId = R.id.lottie_clear_memory)
    LottieAnimationView lottieView;

    /**
     * Frame image that is moved, scaled and faded around the clip; playLottieEnd swaps its
     * drawable to the end frame before it is shown again.
     */
    @BindViewId(viewId = R.id.iv_lottie_frame)
    ImageView frameView;
    /**
     * Used only on the type 1 path: showResult fades it in with the freed size, and hideResult
     * fades it out and sets it GONE.
     */
    @BindViewId(viewId = R.id.tv_result)
    TextView resultText;

    @Override
    protected void getArgs() {
        super.getArgs();
        // initView branches on this value, so it must already be read; a missing key gives 0,
        // which takes the float-ball branch.
        clearType = getArgumentsSafe().getInt("arg_type");
    }

    @Override
    protected void initData() {
        super.initData();
        // The size shown to the user later comes from randomCleanSize, not from the result of this
        // call.
        MemoryManager.getInstance().killBackgroundApps();
    }

    @Override
    protected void initView() {
        super.initView();
        // Both paths use the same clip and image folder from assets; playback only starts later in
        // playLottieEnd.
        lottieView.setAnimation("lottie_clear_memory.json");
        lottieView.setImageAssetsFolder("lottie_clear_memory_images/");
        // Only 1 takes the intro path; any other value, a missing argument included, lays the
        // views out at the floating ball.
        if (clearType == 1) {
            EasyFragmentLogger.log("initView");
            playFrameIntro();
        } else {

            layoutForFloatBall();
        }
    }

    /**
     * 首次进入播放背景动画
     */
    private void playFrameIntro() {
        frameView.setVisibility(View.VISIBLE);
        lottieView.setVisibility(View.GONE);

        // Worked example: the frame starts at translationY = frameHeight and moves by
        // -(frameHeight + 70dp), so after 500 ms it rests at translationY = -70dp, 70dp above its
        // laid-out spot.
        float frameHeight = getResources().getDimension(R.dimen.lottie_clear_memory_height);
        float translationY = frameHeight + ScreenUtil.dpToPx(70.0F);
        frameView.setTranslationY(frameHeight);
        frameView.animate()
                .translationYBy(-translationY)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        EasyFragmentLogger.log("mIvFrame onAnimationEnd");
                        // The intro hands over to the clip only on the type 1 path.
                        if (clearType == 1) {
                            playLottieEnd();
                        }

                    }
                });

    }

    /**
     * 播放清理动画
     */
    private void playLottieEnd() {
        // The frame is hidden during playback and given the end-frame drawable, so showResult or
        // fadeOutResult shows the finished state when they make it visible again.
        frameView.setVisibility(View.GONE);
        frameView.setImageResource(R.drawable.lottie_clear_memory_frame_end);

        lottieView.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
        // When the clip ends, type 1 continues to showResult and type 2 to fadeOutResult; each
        // call of this method adds one more listener to the same view.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                EasyFragmentLogger.log("mLottieClearMemory onAnimationEnd");
                if (clearType == 1) {
                    showResult();
                } else if (clearType == 2) {
                    fadeOutResult();
                }
            }
        });

    }

    /**
     * 首次进入弹窗显示结果
     */
    private void showResult() {
        // This runs from an animation callback, possibly after the dialog was removed;
        // getResources needs an attached fragment, so the step is dropped in that case.
        if (!isFragmentAdded()) {
            return;
        }

        frameView.setVisibility(View.VISIBLE);
        lottieView.setVisibility(View.GONE);

        //背景框横向移动
        float resultWidth = getResources().getDimension(R.dimen.clear_memory_result_width);
        float frameWidth = getResources().getDimension(R.dimen.lottie_clear_memory_width);
        // Worked example with sample sizes: resultWidth 300px, frameWidth 120px and 11dp = 33px
        // give 150 - 60 + 33 = 123, so the frame slides 123px to the left.
        float translationX = resultWidth / 2 - frameWidth / 2 + ScreenUtil.dpToPx(11.0F);

        EasyFragmentLogger.log("translationX = %f", translationX);

        // setListener(null) clears the intro listener still held by this view's animator, which
        // would otherwise call playLottieEnd again when this move ends.
        frameView.animate()
                .translationXBy(-translationX)
                .setListener(null)
                .setDuration(500);

        //显示结果

        resultText.setVisibility(View.VISIBLE);

        // The amount shown is a random size from MemoryManager, not what killBackgroundApps freed.
        String freeTarget = MemoryManager.getInstance().randomCleanSize();
        resultText.setText(buildResultText(freeTarget));
        // Fades the text to full opacity over 500 ms after a 200 ms delay; when the fade ends,
        // hideResult is scheduled 500 ms later.
        resultText.animate()
                .alpha(1)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .setStartDelay(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        postDelaySafe(() -> {
                            hideResult();

                        }, 500);
                    }
                });

    }

    /**
     * Formats the result string around freeSize and colours the first occurrence of freeSize with
     * the main colour. The formatted text must contain freeSize verbatim: if indexOf returns -1,
     * setSpan gets a negative start and throws IndexOutOfBoundsException. Example: if the text
     * were "Freed 256MB" with freeSize "256MB", index is 6 and characters 6 to 11 are coloured.
     */
    private SpannableStringBuilder buildResultText(String freeSize) {

        String str = getString(R.string.clear_memory_result, freeSize);

        int index = str.indexOf(freeSize);
        EasyFragmentLogger.log("index = %d", index);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);

        ForegroundColorSpan textSpan = new ForegroundColorSpan(getResources().getColor(R.color.default_main_color01));
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range is coloured too, but
        // text inserted at its end is not.
        spannableStringBuilder.setSpan(textSpan, index, index + freeSize.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * 移动到悬浮窗坐标并淡出退出
     */
    private void hideResult() {
        if (!isFragmentAdded()) {
            return;
        }

        // The text fades out in 200 ms and is set GONE when the fade ends, so it no longer takes
        // space afterwards.
        resultText.animate()
                .alpha(0)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        resultText.setVisibility(View.GONE);
                    }
                });

        // Ratio that shrinks the frame to the ball's width, e.g. a 60px ball and a 240px frame
        // give 0.25.
        float scale = getResources().getDimension(R.dimen.float_ball_width) / getResources().getDimension(R.dimen.lottie_clear_memory_width);
        EasyFragmentLogger.log("", ScreenUtil.dpToPx(11.0F));
        EasyFragmentLogger.log("scale = %f,X = %d,Y = %d", scale, FloatWindowManager.getInstance().getBallX(), FloatWindowManager.getInstance().getBallY());

        // Scaling pivots on the view's centre by default, so shrinking leaves the visible left
        // edge diff pixels to the right of x; subtracting diff puts the scaled left edge at the
        // ball's X. With width 240 and scale 0.25, diff = 0.75 * 240 / 2 = 90.
        int diff = (int) ((1 - scale) * getResources().getDimension(R.dimen.lottie_clear_memory_width) / 2);

        frameView.animate()
                .x(FloatWindowManager.getInstance().getBallX() - diff)
                .y(FloatWindowManager.getInstance().getBallY())
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(500)
                .setStartDelay(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the frame reaches the ball it is hidden, the dialog and its
                        // activity close, and the floating ball is shown with the argument "app".
                        frameView.setVisibility(View.GONE);
                        closeView();
                        FloatWindowManager.getInstance().showFloatBall("app");
                    }
                });

    }

    private boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Hides the dialog first, then finishes the host activity only when getEasyFragmentActivity
     * still returns one.
     */
    private void closeView() {
        hide(false);
        if (getEasyFragmentActivity() != null) {
            getEasyFragmentActivity().finish();
        }
    }

    /**
     * 布局为悬浮窗
     */
    private void layoutForFloatBall() {

        // The frame's height serves as its size in both clamps below.
        int frameHeight = (int) getResources().getDimension(R.dimen.lottie_clear_memory_height);
        int ballX = FloatWindowManager.getInstance().getBallX();
        int ballY = FloatWindowManager.getInstance().getBallY();

        // Clamps the position so the frame stays on screen: screen width 1080, frame height 300
        // and ball X 900 give min(900, 780) = 780. The vertical clamp also reserves
        // arc_menu_radius, which the top margin adds back.
        int floatBallX = Math.min(ballX, FloatWindowManager.getInstance().getScreenWidth() - frameHeight);
        int floatBallY = Math.min(ballY, FloatWindowManager.getInstance().getScreenHeight() - frameHeight - (int) getResources().getDimension(R.dimen.arc_menu_radius));

        EasyFragmentLogger.log("floatBallX = %d,floatBallY = %d", floatBallX, floatBallY);

        // The distance the frame later rises; the Lottie view is placed this far above the frame's
        // start, so the risen frame ends level with it.
        float translationY = getResources().getDimension(R.dimen.arc_menu_radius) - getResources().getDimension(R.dimen.arc_menu_width);

        EasyFragmentLogger.log("translationY = %f", translationY);

        // Centring and bottom alignment are swapped for top-left alignment plus margins so both
        // views sit at absolute coordinates; the cast needs a RelativeLayout parent.
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        frameLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayoutParams.leftMargin = floatBallX;
        frameLayoutParams.topMargin = floatBallY + (int) getResources().getDimension(R.dimen.arc_menu_radius);
        frameView.setLayoutParams(frameLayoutParams);
        frameView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lottieLayoutParams = (RelativeLayout.LayoutParams) lottieView.getLayoutParams();
        lottieLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lottieLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lottieLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lottieLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lottieLayoutParams.leftMargin = floatBallX;
        lottieLayoutParams.topMargin = frameLayoutParams.topMargin - (int) translationY;
        lottieLayoutParams.bottomMargin = 0;
        lottieView.setLayoutParams(lottieLayoutParams);


        // Fades the frame in and raises it by translationY over 400 ms; only type 2 goes on to the
        // clip, so other non-1 types stop here.
        frameView.animate()
                .alpha(1)
                .setDuration(400)
                .translationYBy(-translationY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (clearType == 2) {
                            playLottieEnd();
                        }
                    }
                });

    }

    /**
     * Type 2 ending: the clip is hidden and the frame, now showing the end-frame drawable, fades
     * out over 400 ms; the result then appears as a short toast instead of the result text.
     */
    private void fadeOutResult() {
        lottieView.setVisibility(View.GONE);
        frameView.setVisibility(View.VISIBLE);

        frameView.animate()
                .alpha(0)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Uses the same coloured builder as type 1, with a fresh random size.
                        ToastUtils.showShortToast(buildResultText(MemoryManager.getInstance().randomCleanSize()));

                        if (clearType == 2) {
                            closeView();
                            FloatWindowManager.getInstance().showFloatBall("app");
                        }
                    }
                });
    }

}
