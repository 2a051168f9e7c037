/*
 * A small popup offering two sort orders, "lastest" and "hottest", each row marked by a dot
 * drawable and a text colour. The constructor inflates the layout and sizes the window, and
 * setSortType repaints both rows so exactly one looks selected. Tapping a row reports its key to
 * the registered FilterListener and dismisses the popup, but only when a listener is set.
 * showAnchored repaints for the caller's key before placing the popup under the anchor's right
 * edge.
 */
package com.welvitix.android.module.community.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.welvitix.R;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.lib.util.ScreenUtil;

/**
 * 视频筛选弹窗
 */

public class VideoFilterPopup extends PopupWindow {
    private View contentView;
    private FontTextView lastestText;
    private FontTextView hottestText;
    private FilterListener filterListener;
    private Activity activity;
    private Drawable selectedPointDrawable;
    private Drawable whitePointDrawable;
    /**
     * Initial key painted by initView before any caller chooses one.
     */
    private String sortType = "lastest";

    public VideoFilterPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public void setOnFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All setup below depends on the inflated layout, so none of it runs when no inflater is
        // returned.
        if (inflater != null) {
            contentView = inflater.inflate(R.layout.popuo_video_filter, null);
            setContentView(contentView);
            // Fixed 63 x 55 dp window; showAnchored reads getWidth() from this to right-align the
            // popup with its anchor.
            setWidth(ScreenUtil.dpToPx(activity, 63.0F));
            setHeight(ScreenUtil.dpToPx(activity, 55.0F));
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // A fully transparent background, so only the inflated layout is visible.
            setBackgroundDrawable(new ColorDrawable(0));
            lastestText = (FontTextView) contentView.findViewById(R.id.tv_lastest);
            hottestText = (FontTextView) contentView.findViewById(R.id.tv_hottest);
            selectedPointDrawable =
                    activity.getResources().getDrawable(R.drawable.bg_video_filter_point);
            whitePointDrawable =
                    activity.getResources().getDrawable(R.drawable.bg_video_filter_white_point);
            // Paints the initial selection now that both text views and both drawables exist.
            setSortType(sortType);
            bindClicks();
        }
    }

    /**
     * Any value other than "lastest", including null, selects the hottest row; the two rows always
     * end up in opposite states.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
        if ("lastest".equals(this.sortType)) {
            highlightSelected(lastestText);
            resetItem(hottestText);
        } else {
            highlightSelected(hottestText);
            resetItem(lastestText);
        }
    }

    /**
     * Unselected look: white dot, grey text and a 3 dp gap. setCompoundDrawables draws nothing
     * without bounds, so setBounds must run first.
     */
    private void resetItem(FontTextView textView) {
        whitePointDrawable.setBounds(0, 0, whitePointDrawable.getMinimumWidth(),
                whitePointDrawable.getMinimumHeight());
        textView.setCompoundDrawables(whitePointDrawable, null, null, null);
        textView.setTextColor(activity.getResources().getColor(R.color.color_9D9D9D));
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(3.0F));
    }

    /**
     * Same steps as resetItem, with the selected dot and dark text.
     */
    private void highlightSelected(FontTextView textView) {
        selectedPointDrawable.setBounds(0, 0, selectedPointDrawable.getMinimumWidth(),
                selectedPointDrawable.getMinimumHeight());
        textView.setCompoundDrawables(selectedPointDrawable, null, null, null);
        textView.setTextColor(activity.getResources().getColor(R.color.color_171717));
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(3.0F));
    }

    /**
     * Each row reports its own key; with no listener set, a tap does nothing, not even dismiss.
     */
    private void bindClicks() {
        contentView.findViewById(R.id.rl_lastest)
                .setOnClickListener(v -> {
                    if (filterListener != null) {
                        filterListener.onFilterSelected("lastest");
                        dismiss();
                    }
                });
        contentView.findViewById(R.id.rl_hottest)
                .setOnClickListener(v -> {
                    if (filterListener != null) {
                        filterListener.onFilterSelected("hottest");
                        dismiss();
                    }
                });
    }

    public void showAnchored(View anchor, String sortType) {
        setSortType(sortType);
        int[] location = new int[2];
        // A GONE anchor gives no usable position, so the popup falls back to screen position
        // (0,0).
        if (anchor.getVisibility() == View.GONE) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        } else {
            anchor.getLocationOnScreen(location);
            // Right-aligned under the anchor: for an anchor at x=500 with width 100 and a popup
            // 189 px wide, x = 500 + 100 - 189 = 411, and y is the anchor's bottom edge.
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() - getWidth(),
                    location[1] + anchor.getHeight());
        }
    }

    /**
     * Receives "lastest" or "hottest" when a row is tapped.
     */
    public interface FilterListener {
        void onFilterSelected(String sortType);
    }
}
