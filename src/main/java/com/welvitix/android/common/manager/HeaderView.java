/*
 * Builds a header bar inside an EasyFragment's content container and fades it in as a list
 * scrolls. The constructor inflates the bar, wires its back button and pads it below the status
 * bar. bindRecyclerView then either keeps the bar fully opaque and pushes the list's parent below
 * it, or turns the scroll position into a progress value from 0 to 1. Progress goes to each
 * registered ProgressListener, and applyProgress maps it to the bar's elevation, background,
 * back-icon tint and the alpha of its other children.
 */
package com.welvitix.android.common.manager;

import android.graphics.PorterDuff;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.ArgbEvaluator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.activity.BaseActivity;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.lib.util.ScreenUtil;

import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.EasyFragmentActivity;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 顶部tab bar view
 */

public class HeaderView {

    private EasyFragment fragment;
    private View contentView;
    private AppBarLayout headerBar;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * These are called in registration order for each scroll event. addProgressListener rejects
     * entries equal to one already present.
     */
    private ArrayList<ProgressListener> progressListeners = new ArrayList<>();

    /**
     * Must run after the fragment's view exists, because the content view and its container are
     * looked up right away.
     */
    public HeaderView(EasyFragment easyFragment, int layoutId) {
        this.fragment = easyFragment;
        contentView = fragment.getView();
        contentView.setFitsSystemWindows(false);

        ViewGroup contentContainerView = (ViewGroup) contentView.findViewById(R.id.easyfragment_contrib_layout_content_container);
        // The bar is inflated without attaching, so the container's layout params apply, and is
        // then added as the container's last child.
        headerBar = (AppBarLayout) LayoutInflater.from(easyFragment.getContext()).inflate(layoutId, contentContainerView, false);
        contentContainerView.addView(headerBar);
        ImageView backImg = headerBar.findViewById(R.id.iv_back);
        if (backImg != null) {
            // Starts at progress 0: no elevation, a transparent background, a white back icon and
            // invisible sibling views.
            applyProgress(backImg, 0);
            backImg.setOnClickListener(v -> {
                // The fragment gets the first chance to handle back; it is hidden only when it
                // declines.
                if (!easyFragment.onBackPressed()) {
                    easyFragment.hide(false);
                }
            });
        }

        EasyFragmentActivity activity =easyFragment.getEasyFragmentActivity();
        if (activity instanceof BaseActivity) {
            // Padding equal to the status bar height keeps the bar's content below the status bar,
            // since fitsSystemWindows was turned off above.
            headerBar.setPadding(0, ((BaseActivity) activity).getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        }
    }


    public HeaderView(EasyFragment easyFragment) {
        this(easyFragment, R.layout.header_bar_layout);
    }

    public TextViewBinder getTitleBar() {
        TextView tv_title = headerBar.findViewById(R.id.tv_title);
        TextViewBinder t = new TextViewBinder(tv_title);
        return t;
    }

    public void setTitle(int titleStringId) {
        ((TextView) headerBar.findViewById(R.id.tv_title)).setText(titleStringId);
    }


    public <T extends View> T findViewInBar(int id) {
        return headerBar.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findViewInBar(id);
    }

    public void bindRecyclerView(RecyclerView recycler, MaxScrollSource maxScrollSource) {
        if (contentView == null) {
            return;
        }
        // Without a source, the bar is fully opaque and the list's parent is moved down once by
        // the bar's measured height.
        if (maxScrollSource == null) {
            applyProgress(headerBar.findViewById(R.id.iv_back), 1);
            headerBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) ((ViewGroup) recycler.getParent()).getLayoutParams();
                    ll.topMargin = headerBar.getMeasuredHeight();
                    ((ViewGroup) recycler.getParent()).setLayoutParams(ll);
                    // The listener is removed after the first layout pass, so the margin is set
                    // once, as soon as the measured height is known.
                    headerBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            return;
        }

        ImageView backImg = headerBar.findViewById(R.id.iv_back);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrollY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // The value is read on every scroll event, so a changing source takes effect on
                // the next scroll.
                int maxScroll = maxScrollSource.getMaxScroll();

                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    // Only items 0 and 1 give an exact offset; further down, the header counts as
                    // fully scrolled. Example: maxScroll 300 and item 0 at top -150 give progress
                    // 0.5. A first visible item of 2 gives 1.
                    if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == 1) {
                        scrollY = lm.findViewByPosition(firstVisibleItemPosition).getTop();
                    } else {
                        scrollY = maxScroll;
                    }
                } else {
                    // Other layout managers accumulate the dy deltas instead.
                    scrollY += dy;
                }

                // Stops a division by zero; no listener is notified for that event.
                if (maxScroll == 0) {
                    EasyFragmentLogger.error("HeaderBarHelper", "error max scroll");
                    return;
                }

                float progress = Math.min(1.0f, Math.abs(scrollY) * 1.0f / maxScroll);

                for (ProgressListener progressListener : progressListeners) {
                    progressListener.onProgress(progress);
                }
            }
        });
        // The back-icon updater joins the shared list, so it runs alongside listeners added by
        // callers.
        addProgressListener((progress) -> {
            applyProgress(backImg, progress);
        });
    }

    public void setRecyclerPadding(RecyclerView recycler, MaxScrollSource maxScrollSource) {
        bindRecyclerView(recycler, maxScrollSource);
    }

    private void applyProgress(ImageView backImg, float progress) {
        ViewCompat.setElevation(headerBar, ScreenUtil.dpToPx(2) * progress);
        // The background goes from fully transparent white at 0 to opaque white at 1.
        int color = (int) argbEvaluator.evaluate(progress, 0x00ffffff, 0xffffffff);
        headerBar.setBackgroundColor(color);

        // Expects the bar's first child to be a ViewGroup that holds the back icon and the other
        // header views.
        ViewGroup headerContainerView = (ViewGroup) headerBar.getChildAt(0);
        for (int i = 0; i < headerContainerView.getChildCount(); i++) {
            View view = headerContainerView.getChildAt(i);
            if (view == backImg) {
                // Only the back icon is tinted, from white at 0 to near-black at 1.
                color = (int) argbEvaluator.evaluate(progress, 0xffffffff, 0xff171717);
                backImg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                view.setAlpha(progress);
            }
        }
    }

    public interface MaxScrollSource {
        int getMaxScroll();
    }

    /**
     * A fixed maximum in pixels, compared against item tops or summed scroll deltas.
     */
    public static class HeaderPadding implements MaxScrollSource {
        int maxScroll;

        public HeaderPadding(int maxScroll) {
            this.maxScroll = maxScroll;
        }

        @Override
        public int getMaxScroll() {
            return this.maxScroll;
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public void addProgressListener(ProgressListener progressListener) {
        if (!progressListeners.contains(progressListener)) {
            progressListeners.add(progressListener);
        }
    }
}
