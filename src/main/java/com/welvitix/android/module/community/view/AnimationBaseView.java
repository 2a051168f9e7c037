/*
 * Plays an enter and exit transition between a source image and a target view inside a full view.
 * setupViews reads an AnimationInfo that supplies a drawable and rectangles. loadData then adds a
 * full-size overlay showing that drawable and waits for the target's next pre-draw, when the
 * overlay moves into the target's on-screen rect. Back plays the reverse before hiding. Subclasses
 * supply getAnimatedTarget and receive onAnimationProgress, running 0 to 1 on enter and 1 to 0 on
 * exit, plus onShowVideo once the enter ends. FlagHolder is posted false when the transition
 * starts and true after the exit ends.
 */
package com.welvitix.android.module.community.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.ui.WaistcoatImageView;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.module.community.event.FlagHolder;
import com.welvitix.android.module.community.pojo.AnimationInfo;

import org.greenrobot.eventbus.EventBus;

public class AnimationBaseView<T extends BaseViewModel> extends BaseView<T> {

  protected AnimationInfo animationInfo;

  WaistcoatImageView overlayImage;

  ValueAnimator animator;

  @Override
  protected void setupViews() {
    super.setupViews();

    // Null when the argument is absent; shouldAnimate then fails and no animation path runs.
    animationInfo = (AnimationInfo) getArgumentsSafe().get("arg_video_post_animation_info");
  }

  /**
   * All three must hold. The base getAnimatedTarget returns null, so a subclass that does not
   * override it never animates, and back simply calls hide(true).
   */
  protected boolean shouldAnimate() {
    return animationInfo != null && animationInfo.getDrawable() != null
            && getAnimatedTarget() != null;
  }

  private void scheduleEnterAnimation() {
    if (shouldAnimate()) {
      getView().setBackgroundColor(Color.TRANSPARENT);

      waitForLayoutThenEnter();
    }
  }

  private void waitForLayoutThenEnter() {
    final View target = getAnimatedTarget();
    // The target's rect is only valid after layout, so the enter waits for the first pre-draw pass
    // instead of starting in loadData.
    target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        runEnterAnimation();

        target.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning false cancels this draw pass. The next frame is drawn with the target already
        // invisible and the overlay showing.
        return false;
      }
    });
  }

  protected void onAnimationProgress(final float progress) {

  }

  protected View getAnimatedTarget()
  {
    return null;
  }

  protected void onShowVideo() {
  }

  private void runEnterAnimation() {

    EventBus.getDefault().post(new FlagHolder(false));

    onAnimationProgress(0);
    getAnimatedTarget().setVisibility(View.INVISIBLE);
    overlayImage.setVisibility(View.VISIBLE);

    final Rect targetRect = TransitionHelper.getViewRect(getAnimatedTarget());

    // Moves the overlay's displayed rect from the source rect to the target's current rect over
    // 500 ms.
    animator = overlayImage.animateDisplayRect(animationInfo.getRect(), targetRect, 500);

    animator.addUpdateListener(animation -> {
      // The fraction passes straight through, so halfway reports 0.5.
      onAnimationProgress(animation.getAnimatedFraction());
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        getAnimatedTarget().setVisibility(View.VISIBLE);
        overlayImage.setVisibility(View.GONE);
        onShowVideo();
      }
    });
    animator.start();
  }

  @Override
  public boolean onBackPressed() {
    if (shouldAnimate()) {
      // A back press while the enter or exit animator is started or running is swallowed. This
      // keeps the exit from starting twice or cutting into the enter.
      if (animator == null || (!animator.isRunning() && !animator.isStarted())) { // not in animation
        runExitAnimation();
      }
    } else {
      hide(true);
    }
    // Back is always consumed here; closing happens through hide in both branches.
    return true;
  }

  private void runExitAnimation() {
    // Called before the target is hidden, so subclasses run their pre-hide work while the real
    // view is still shown.
    onBeforeHide();

    getAnimatedTarget().setVisibility(View.INVISIBLE);
    overlayImage.setVisibility(View.VISIBLE);

    final Rect targetRect = TransitionHelper.getViewRect(getAnimatedTarget());
    final Rect outRect = animationInfo.getOutRect();
    // Uses the out rect when one is given; otherwise the overlay returns to the enter's start
    // rect. The exit takes 300 ms against the enter's 500 ms.
    animator = overlayImage.animateDisplayRect(targetRect, outRect == null?animationInfo.getRect():outRect, 300);

    animator.addUpdateListener(animation -> {
      // Progress runs backwards: an animated fraction of 0.25 reports 0.75.
      onAnimationProgress(1 - animation.getAnimatedFraction());
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        overlayImage.setVisibility(View.GONE);

        EventBus.getDefault().post(new FlagHolder(true));

        // Hides only after the overlay is gone and the true flag has been posted.
        hide(false);
      }
    });
    animator.start();
  }

  @Override
  protected void loadData() {
    super.loadData();
    if (shouldAnimate()) {

      EventBus.getDefault().post(new FlagHolder(false));


      if (animationInfo.getDrawable() != null) {
        overlayImage = new WaistcoatImageView(getContext());
        overlayImage.setVisibility(View.INVISIBLE);
        overlayImage.setBackgroundColor(0x80ffffff);
        overlayImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Full size lets animateDisplayRect place the image anywhere in the container. addView
        // appends it, so it draws above the container's other children.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        overlayImage.setLayoutParams(layoutParams);
        overlayImage.setDrawable(animationInfo.getDrawable());
        ((ViewGroup) findViewById(R.id.easyfragment_contrib_layout_content_container)).addView(
                overlayImage);
      }
      // Reports progress zero before the first frame, so subclasses start from their progress-zero
      // state while waiting for layout.
      onAnimationProgress(0);
      scheduleEnterAnimation();
    }
  }

}
