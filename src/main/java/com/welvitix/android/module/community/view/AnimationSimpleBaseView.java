/*
 * Runs the same overlay enter and exit transition as the full-view variant, here on
 * SimpleBaseView. getArgs reads the AnimationInfo, and initView always creates the overlay, adds
 * it to the root view and starts the enter when it can. The enter runs at once if the target is
 * already measured. The exit targets the out rect with no fallback. Non-animated back defers to
 * the superclass, and nothing is called when the enter ends.
 */
package com.welvitix.android.module.community.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.WaistcoatImageView;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.module.community.event.FlagHolder;
import com.welvitix.android.module.community.pojo.AnimationInfo;

import org.greenrobot.eventbus.EventBus;

public class AnimationSimpleBaseView<T extends BaseViewModel> extends SimpleBaseView<T> {

  WaistcoatImageView overlayImage;

  ValueAnimator animator;

  private AnimationInfo animationInfo;

  @Override
  protected void getArgs() {
    super.getArgs();

    animationInfo = (AnimationInfo) getArgumentsSafe().get("arg_video_post_animation_info");
  }

  /**
   * Stays false while getAnimatedTarget keeps its null default, so a subclass opts in by
   * overriding it.
   */
  private boolean canAnimate() {
    return getAnimatedTarget() != null && animationInfo != null
            && animationInfo.getDrawable() != null;
  }

  private void startEnterAnimation() {
    if (canAnimate()) {
      showOverlay(animationInfo.getDrawable());
    }
  }

  private void showOverlay(Drawable drawable) {
    overlayImage.setDrawable(drawable);
    //  Wait for the view to be measured.
    if (getAnimatedTarget().getMeasuredWidth() > 0) {
      runEnterAnimation();
    } else {
      // Listens on the root view rather than the target.
      getView().getViewTreeObserver()
              .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                  // Removed first so the enter starts only once, not on every later pre-draw.
                  // Returning true lets this frame draw.
                  getView().getViewTreeObserver().removeOnPreDrawListener(this);

                  runEnterAnimation();

                  return true;
                }
              });
    }
  }

  protected void onAnimationProgress(final float progress) {

  }

  protected View getAnimatedTarget() {
    return null;
  }

  private void runEnterAnimation() {

    EventBus.getDefault().post(new FlagHolder(false));

    onAnimationProgress(0);

    getAnimatedTarget().setVisibility(View.INVISIBLE);
    overlayImage.setVisibility(View.VISIBLE);

    final Rect targetRect = TransitionHelper.getViewRect(getAnimatedTarget());

    // Runs 500 ms from the source rect to the target's measured rect.
    animator = overlayImage.animateDisplayRect(animationInfo.getRect(), targetRect, 500);

    animator.addUpdateListener(animation -> {
      onAnimationProgress(animation.getAnimatedFraction());
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // The real target is restored once the overlay reaches it; the overlay stays GONE until
        // back starts the exit.
        getAnimatedTarget().setVisibility(View.VISIBLE);
        overlayImage.setVisibility(View.GONE);
      }
    });
    animator.start();
  }

  @Override
  public boolean onBackPressed() {
    if (canAnimate()) {
      // While either animation is started or running, back is consumed with no effect.
      if (animator == null || (!animator.isRunning() && !animator.isStarted())) { // not in animation
        runExitAnimation();
      }
      return true;
    } else {
      // Without animation data the superclass decides how back is handled.
      return super.onBackPressed();
    }
  }

  private void runExitAnimation() {

    getAnimatedTarget().setVisibility(View.INVISIBLE);
    overlayImage.setVisibility(View.VISIBLE);

    final Rect targetRect = TransitionHelper.getViewRect(getAnimatedTarget());

    // Ends at getOutRect exactly as returned.
    animator = overlayImage.animateDisplayRect(targetRect, animationInfo.getOutRect(), 300);

    animator.addUpdateListener(animation -> {
      // Progress runs 1 to 0: a fraction of 0.6 reports 0.4.
      onAnimationProgress(1 - animation.getAnimatedFraction());
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        overlayImage.setVisibility(View.GONE);

        // Posted true only after the overlay is hidden, pairing with the false posted when the
        // enter starts.
        EventBus.getDefault().post(new FlagHolder(true));

        hide(false);
      }
    });
    animator.start();
  }

  @Override
  protected void initView() {
    super.initView();

    overlayImage = new WaistcoatImageView(getContext());
    overlayImage.setVisibility(View.INVISIBLE);
    // ARGB with alpha 0x80 gives a half-transparent white backdrop behind the drawable.
    overlayImage.setBackgroundColor(0x80ffffff);
    overlayImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    overlayImage.setLayoutParams(layoutParams);

    ((ViewGroup) getView()).addView(overlayImage);

    // Runs after the overlay is attached, because showOverlay and runEnterAnimation use it.
    // Without animation data nothing happens and the overlay stays invisible.
    startEnterAnimation();
  }

}
