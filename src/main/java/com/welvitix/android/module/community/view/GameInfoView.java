/*
 * Dialog that shows a game's icon, name, size, scrollable description, a horizontal screenshot
 * strip and a download button. onShow reads the Game and an optional AnimationInfo from the
 * arguments, binds views to view-model keys and asks GameViewModel to load the info and
 * screenshots. With AnimationInfo, the screenshot card grows from the source icon's rect to its
 * laid-out size on open and shrinks back on back press before the dialog hides. screenshotHeight
 * and screenshotTop, captured during the opening pre-draw, are the shared end points of both
 * animations.
 */
package com.welvitix.android.module.community.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.AnimationInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.vm.GameViewModel;
import com.welvitix.android.support.items.ScreenshotItem;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;

@DialogLayout(R.layout.fragment_game_info)
public class GameInfoView extends SimpleBaseView<GameViewModel> {

    @BindViewId(R.id.rv_game_screenshot)
    RecyclerView screenshotList;
    @BindViewId(R.id.tv_game_desc)
    FontTextView descriptionView;
    @BindViewId(R.id.btn_download)
    DownloadButton downloadButton;

    private Game game;

    private RecyclerBinder<String> adapter;
    private AnimationInfo animationInfo;

    @Override
    public void onShow() {
        super.onShow();

        // Either argument may be missing: a null game skips the view-model load, and a null
        // animationInfo shows the dialog without animation and closes it without one.
        animationInfo = getArgumentsSafe().getParcelable("arg_video_post_animation_info");
        game = (Game) getArgumentsSafe().getParcelable("arg_game");
        // This must run before the bind on "bind_key_simple_list_data", which uses the adapter
        // created here.
        initScreenshots();
        ImageViewBinder iconImageOptions = ImageOptions.appIconOptions((ImageView) findViewById(R.id.iv_game_icon));
        helper.bind("view_game_icon", iconImageOptions);
        helper.bind("view_game_name", R.id.tv_game_name);
        helper.bind("view_game_size", R.id.tv_game_size);
        helper.bind("view_game_desc", R.id.tv_game_desc);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        helper.bind("bind_key_simple_list_data", adapter);
        downloadButton.setGame(game);
        if (game != null) {
            helper.getViewModel().bindGameInfoAndScreenshot(game);
        }

        if (animationInfo != null) {
            View cardView = findViewById(R.id.layout_game_info_screenshot);
            // open animation
            cardView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The card's real height and top are captured on the first pre-draw, before
                    // its params are overwritten; onBackPressed uses them as its start values.
                    screenshotHeight = cardView.getMeasuredHeight();
                    screenshotTop = cardView.getTop();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                    Rect iconRect = animationInfo.getRect();
                    params.height = iconRect.height();
                    // Gravity 0 lets topMargin alone place the card from the top of the frame.
                    params.gravity = 0;
                    params.topMargin = animationInfo.getRect().top;
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
                    animator.addUpdateListener(valueAnimator -> {
                        float value = valueAnimator.getAnimatedFraction();
                        // Linear interpolation between the two rects. Example: icon height 100 and
                        // card height 600 give 350 at fraction 0.5; icon top 800 and card top 200
                        // give a margin of 500.
                        params.height = (int) (iconRect.height() + value * (screenshotHeight - iconRect.height()));
                        params.topMargin = (int) (iconRect.top + (value * (screenshotTop - iconRect.top)));
                        cardView.setLayoutParams(params);
                    });
                    animator.start();
                    // The listener runs once. Returning false skips this frame's draw, so the card
                    // is not shown at full size for one frame before it jumps to the icon rect.
                    cardView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    /**
     * Written only by the opening pre-draw listener.
     */
    int screenshotHeight;
    int screenshotTop;

    private boolean hasAnimationInfo() {
        return animationInfo != null;
    }

    @Override
    public void onShown() {
        super.onShown();
        // Tapping the outer container or the close text takes the same path as the back key.
        helper.setOnClick(R.id.layout_container, v -> onBackPressed());
        helper.setOnClick(R.id.tv_close, v -> onBackPressed());
    }

    private void initScreenshots() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The decoration returns 15dp only when position is 0 and index is 2, and 10dp for every
        // other pair.
        adapter = new RecyclerBinder.Builder<String>()
                .setRecyclerView(screenshotList)
                .setLayoutManager(layoutManager)
                .addItemBinder(new ScreenshotItem())
                .setItemDecoration(new SpaceItemDecoration(0, 6, (index, position) -> position == 0 && index == 2 ? ScreenUtil.dpToPx(15.0F) : ScreenUtil.dpToPx(10.0F)))
                .build();
    }

    @Override
    public boolean onBackPressed() {
        // Runs the opening animation in reverse, from the captured card size back to the icon
        // rect. hide(false) is called only when the animation ends.
        if (hasAnimationInfo()) {
            Rect iconRect = animationInfo.getRect();
            View cardView = findViewById(R.id.layout_game_info_screenshot);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            animator.addUpdateListener(valueAnimator -> {
                float value = valueAnimator.getAnimatedFraction();
                params.height = (int) (screenshotHeight + (value * (iconRect.height() - screenshotHeight)));
                params.topMargin = (int) (screenshotTop + value * (iconRect.top - screenshotTop));
                cardView.setLayoutParams(params);
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hide(false);
                }
            });
            animator.start();
        } else {
            hide(false);
        }
        // The back press is always consumed.
        return true;
    }
}
