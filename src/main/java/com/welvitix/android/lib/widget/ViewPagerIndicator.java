/*
 * Draws a centred row of page dots for a bound ViewPager and updates them from its page-change
 * callbacks. With highlightOnly set, each dot swaps between the selected and unselected drawables
 * when a page is selected; otherwise every dot stays unselected and a separate selected view
 * slides across them, following the scroll offset. The view nests a RelativeLayout holding the dot
 * row and, on top of it, the sliding view. Sizes come from styled attributes with dp defaults, and
 * drawables come from resources or are built from colours. bindViewPager must be called, after the
 * pager has an adapter, before the dots exist.
 */
package com.welvitix.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvitix.R;

import java.util.ArrayList;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private Context context;

	private int pageCount;                    // the count of indicator
	private ViewPager viewPager;            // indicator with ViewPager
	private int currentPage;                // selected index
	/**
	 * Non-null only after buildIndicators has run with highlightOnly false.
	 */
	private View indicatorView;                // the selected item(if not highlightOnly)

	/**
	 * The RelativeLayout lets the sliding view sit on top of the dot row at a pixel offset.
	 */
	private RelativeLayout container;
	private LinearLayout indicatorRow;

	private int itemWidth;                    // the width of item(px)
	private int itemHeight;                // the height of item(px)
	private int itemSpacing;                // the spacing of two items(px)
	private int cornerRadius;                // the corner radius(px)
	private int strokeWidth;                // the stroke width(px)

	private int strokeColor;                // the stroke color
	private boolean highlightOnly;            // swap item drawables on selection instead of sliding a selected item

	private Drawable selectedDrawable;        // the selected drawable
	private Drawable unselectedDrawable;    // the unselected drawable

	/**
	 * Kept in step with indicatorRow's children, so index i is the dot for page i.
	 */
	private ArrayList<ImageView> indicators = new ArrayList<>();

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// Clipping is turned off here and on the container, so children moved by translation still
		// draw past their bounds.
		setClipChildren(false);
		setClipToPadding(false);
		container = new RelativeLayout(context);
		container.setClipChildren(false);
		container.setClipToPadding(false);
		addView(container);
		setGravity(Gravity.CENTER);

		// Each value is read by its index in this styleable, with a dp default converted through
		// dpToPx.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlycoPageIndicaor);

		itemWidth = attributes.getDimensionPixelSize(
			10,
			dpToPx(6));
		itemHeight = attributes.getDimensionPixelSize(
			2,
			dpToPx(6));
		itemSpacing = attributes.getDimensionPixelSize(
			1,
			dpToPx(8));
		cornerRadius = attributes.getDimensionPixelSize(
			0,
			dpToPx(3));
		strokeWidth = attributes.getDimensionPixelSize(
			7,
			dpToPx(0));
		strokeColor = attributes.getColor(
			6,
			Color.parseColor("#ffffff"));
		highlightOnly = attributes.getBoolean(3, true);

		int selectedColor = attributes.getColor(
			4,
			Color.parseColor("#ffffff"));
		int unselectedColor = attributes.getColor(
			8,
			Color.parseColor("#4F4F4F"));

		// A resource id of 0 means no drawable was given, and a shape built from the matching
		// colour is used instead.
		int selectedDrawableId =
			attributes.getResourceId(5, 0);
		int unselectedDrawableId =
			attributes.getResourceId(9, 0);

		// Recycled before the drawables are loaded; the array must not be read after this.
		attributes.recycle();

		if (selectedDrawableId != 0) {
			selectedDrawable = getResources().getDrawable(selectedDrawableId);
		} else {
			selectedDrawable =
				createDotDrawable(selectedColor, cornerRadius);
		}

		if (unselectedDrawableId != 0) {
			unselectedDrawable = getResources().getDrawable(unselectedDrawableId);
		} else {
			unselectedDrawable =
				createDotDrawable(unselectedColor, cornerRadius);
		}

		// Added to the container first, so the sliding view added later draws above the dots.
		indicatorRow = new LinearLayout(context);
		container.addView(indicatorRow);
	}

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public void setCurrentItem(int page) {
		if (checkViewPager()) viewPager.setCurrentItem(page);
	}

	public void bindViewPager(ViewPager viewPager, int pageCount) {
		this.viewPager = viewPager;
		if (checkViewPager()) {
			this.pageCount = pageCount;
			// Removing first keeps a repeated bind from registering this listener twice.
			viewPager.removeOnPageChangeListener(this);
			viewPager.addOnPageChangeListener(this);
			buildIndicators();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// nothing
		if (highlightOnly) {
		} else {
			currentPage = position;
			// Each dot takes itemWidth + itemSpacing; for example, with 6px dots, 8px spacing,
			// position 1 and offset 0.5, the view moves to 1.5 × 14 = 21px.
			float selectedX =
				(currentPage + positionOffset) * (itemWidth + itemSpacing);
			indicatorView.setTranslationX(selectedX);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (highlightOnly) {
			// The modulo maps the page position into the dot range; for example, with 4 pages,
			// position 6 lights dot 2.
			currentPage = position % pageCount;
			//使用单独的图标
			for (int i=0; i<indicators.size(); i++){
				ImageView imageView = indicators.get(i);
				if (i == currentPage) {
					imageView.setImageDrawable(selectedDrawable);
				} else {
					imageView.setImageDrawable(unselectedDrawable);
				}
			}
		} else {
			// nothing
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing
	}

	private void buildIndicators() {
		// A count of 0 or less leaves any earlier dots in place.
		if (pageCount > 0){
			// Both the list and the row are cleared so that a rebind rebuilds them from scratch.
			indicators.clear();
			indicatorRow.removeAllViews();
			for (int i=0; i<pageCount; i++){
				ImageView iv = new ImageView(context);
				iv.setImageDrawable(
					highlightOnly ?
						(currentPage == i ? selectedDrawable : unselectedDrawable) :
						unselectedDrawable
				);
				LinearLayout.LayoutParams lp =
					new LinearLayout.LayoutParams(itemWidth, itemHeight);
				// The first dot has no margin, so spacing falls only between dots and matches the
				// step used in onPageScrolled.
				lp.leftMargin = i == 0 ? 0 : itemSpacing;
				indicatorRow.addView(iv, lp);
				indicators.add(iv);
			}

			if (!highlightOnly) {
				RelativeLayout.LayoutParams selectedLayoutParams =
					new RelativeLayout.LayoutParams(itemWidth, itemHeight);
				// Places the sliding view over the dot of currentPage.
				selectedLayoutParams.leftMargin = (itemWidth + itemSpacing) * currentPage;
				// Removes the previous sliding view on rebuild, so that only one is shown.
				if (indicatorView != null) container.removeView(indicatorView);
				indicatorView = new View(context);
				indicatorView.setBackgroundDrawable(selectedDrawable);
				container.addView(indicatorView, selectedLayoutParams);
			}

			// Syncs the highlight with whichever item the pager is showing.
			onPageSelected(viewPager.getCurrentItem());
		}
	}

	/**
	 * Never returns false: a missing pager or adapter throws instead.
	 */
	private boolean checkViewPager() {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager can not be NULL!");
		}
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager adapter can not be NULL!");
		}
		return true;
	}

	private GradientDrawable createDotDrawable(int color, float cornerRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(cornerRadius);
		// With the default stroke width of 0, no outline is drawn.
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setColor(color);
		return drawable;
	}

	private int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5
		// = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The parent's state is wrapped in a Bundle next to the page index; onRestoreInstanceState
		// unwraps it under the same key.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("currentItem", currentPage);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// The restored index is used the next time the dots are built or the pager scrolls.
			currentPage = bundle.getInt("currentItem");
			state = bundle.getParcelable("instanceState");
		}
		// Passes the unwrapped parent state on, or the original state if it was not a Bundle.
		super.onRestoreInstanceState(state);
	}

}
