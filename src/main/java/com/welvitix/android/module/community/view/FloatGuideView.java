/*
 * Full-screen guide mask that walks the user through the floating ball in three steps held in
 * guideType: tap the ball to open its menu (1), tap blank space to close the menu (2), and drag
 * the ball to the close area (3). The step arrives as the "arg_type" argument, and showGuideType
 * switches which hint views are visible. Taps on the container go to FloatWindowManager and
 * ActionDispatcher. The menu-status callback moves step 1 on to step 2, and onMaskAction ends the
 * mask for the same (type, source) pairs that the click handler dispatches. The listeners
 * registered in initActions and the finger animation are released in onDestroy.
 */
package com.welvitix.android.module.community.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@DialogLayout(R.layout.fragment_float_guide_mask)
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatGuideView extends SimpleBaseView<CommunityViewModel> implements
        ActionDispatcher.OnMaskActionListener,
        FloatWindowManager.ArcMenuStatusListener {
    /** 引导时候的提示文字 */
    @BindViewId(R.id.tv_float_ball_guide)
    TextView ballGuideText;
    @BindViewId(R.id.layout_float_menu_guide)
    View menuGuideLayout;
    @BindViewId(R.id.tv_float_close_guide)
    TextView closeGuideText;
    @BindViewId(R.id.iv_little_finger)
    ImageView fingerImage;

    /**
     * Current step, 1 to 3. The click handler and setOnArcMenuStatusChanged both branch on it, so
     * it must match what showGuideType last displayed. Any other value changes no visibility and
     * makes container taps do nothing.
     */
    private int guideType;
    /**
     * Kept only so onDestroy can cancel it, because the animation repeats forever. It is set only
     * when step 3 is shown.
     */
    private ValueAnimator fingerAnimator;

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled, so the mask stays until onMaskAction
        // hides it.
        return true;
    }

    @Override
    public void onShown() {
        super.onShown();
        //展示大蒙版的时候——动效不能展示，在此处锁住
        FloatWindowManager.getInstance().setShouldBallMove(false);
        // Index of the fragment directly below this one. With 3 fragments ix is 1; with a single
        // fragment ix is -1 and the bounds check skips the removal.
        int ix = getEasyFragmentManager().getFragmentCount() - 2;
        if (ix >= 0 && getEasyFragmentManager().getFragmentAt(ix) instanceof RecordStartView) {
            getEasyFragmentManager().removeAt(ix);
        }
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        // initView passes this value to showGuideType, so it has to be read before then.
        guideType = getArgumentsSafe().getInt("arg_type");
    }

    @Override
    protected void initView() {
        super.initView();
        showGuideType(guideType);
    }

    @Override
    protected void initActions() {
        super.initActions();
        $.setOnClickListener(R.id.layout_container, view -> {
            if (guideType == 1) {//点展开菜单：点球则主菜单展开
                EasyFragmentLogger.debug("Mask-2 open ArcMenu ");
                // Step 1 only toggles the menu here. The move to step 2 happens in
                // setOnArcMenuStatusChanged once the menu reports status 1.
                FloatWindowManager.getInstance().toggleArcMenu();
            } else if (guideType == 2) {//点空白收起菜单：点空白收起悬浮球
                FloatWindowManager.getInstance().toggleArcMenu();
                // The pair (2, 2) is the one onMaskAction answers by finishing the mask and
                // letting the ball move again.
                ActionDispatcher.getInstance().dispatch(2, 2, view);
                EasyFragmentLogger.debug("Mask-5 close ArcMenu");
            } else if (guideType == 3) {//拖动球到关闭区域，引导球到达验证后->关闭时引导mask 提示-> 跳转到开播
                FloatWindowManager.getInstance().hideCloseView();
                EasyFragmentLogger.debug("Mask-9  hideFloatBallGuideMask");
                EasyFragmentLogger.debug("Mask-10  hideFloatCloseView");

                // The pair (3, 2) is the one onMaskAction answers by opening the game chooser and
                // hiding the mask.
                ActionDispatcher.getInstance().dispatch(3, 2, view);
            }
        });
        FloatWindowManager.getInstance().addArcMenuStatusListener(this);
        ActionDispatcher.getInstance().addListener(this);
    }

    /**
     * Records the step and makes exactly one hint group visible. Step 3 also lifts the
     * ball-movement lock set in onShown, so the ball can be dragged, and starts the finger
     * animation.
     */
    public void showGuideType(int type) {
        if (type == 1) {
            guideType = 1;
            ballGuideText.setVisibility(View.VISIBLE);
            menuGuideLayout.setVisibility(View.GONE);
            closeGuideText.setVisibility(View.GONE);
            fingerImage.setVisibility(View.GONE);
        } else if (type == 2) {
            guideType = 2;
            menuGuideLayout.setVisibility(View.VISIBLE);
            ballGuideText.setVisibility(View.GONE);
            closeGuideText.setVisibility(View.GONE);
            fingerImage.setVisibility(View.GONE);
        } else if (type == 3) {
            guideType = 3;
            FloatWindowManager.getInstance().setShouldBallMove(true);
            menuGuideLayout.setVisibility(View.GONE);
            ballGuideText.setVisibility(View.GONE);
            closeGuideText.setVisibility(View.VISIBLE);
            fingerImage.setVisibility(View.VISIBLE);
            startFingerAnimation();
        }
    }

    @Override
    public void setOnArcMenuStatusChanged(int menuStatus) {
        // Only a status of 1 during step 1 advances the guide. Every other combination leaves the
        // view as it is.
        if (menuStatus == 1 && guideType == 1) {
            EasyFragmentLogger.debug("Mask-3 ArcMenu open");
            showGuideType(2);
            EasyFragmentLogger.debug("Mask-4 showFloatMenuGuideMask");
        } else if (menuStatus == 2 && guideType == 2) {
        }
    }

    private void startFingerAnimation() {
        // The value runs 0 → 200 → 0 over each 2000 ms cycle and is applied to both X and Y. The
        // finger therefore slides diagonally up to 200 px and back, reaching 200 at the middle of
        // the cycle.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 200, 0);
        animator.setTarget(fingerImage);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            fingerImage.setTranslationX(value);
            fingerImage.setTranslationY(value);
        });
        animator.start();
        fingerAnimator = animator;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator = null;
        }
        FloatWindowManager.getInstance().removeArcMenuStatusListener(this);
        ActionDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onMaskAction(int actionType, int source, View maskView) {
        // Both handled pairs finish the mask before hiding it. Any other action type or source is
        // ignored.
        if (actionType == 3 && source == 2) {
            ActionDispatcher.getInstance().finishMask();
            CommunityNavigator.showScreenRecordChooseGame(getEasyFragmentActivity());
            hide(false);
        } else if (actionType == 2 && source == 2) {
            ActionDispatcher.getInstance().finishMask();
            FloatWindowManager.getInstance().setShouldBallMove(true);
            hide(false);
        }
    }
}
