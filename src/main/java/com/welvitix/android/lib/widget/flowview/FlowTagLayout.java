/*
 * Keeps one child view per adapter item and a parallel list of selection flags, rebuilding both
 * whenever the adapter is set or reports a change. Taps update the flags and the children's
 * selected state by checked mode and then report every selected position. onMeasure and onLayout
 * walk the children in the same order and break rows by the same width test, so the measured size
 * matches where onLayout places the children.
 */
package com.welvitix.android.lib.widget.flowview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's tag views out in rows that wrap, and lets them be selected by tapping: not at
 * all, one at a time or any number, by the checked mode.
 */
public class FlowTagLayout extends ViewGroup {

	private static final int FLOW_TAG_CHECKED_NONE = 0;
	private static final int FLOW_TAG_CHECKED_SINGLE = 1;
	private static final int FLOW_TAG_CHECKED_MULTI = 2;

	private ListAdapter adapter;
	/**
	 * Any data change rebuilds every tag and throws away the selections made by taps, then reads
	 * the starting selection from the adapter again.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadTags();
		}
	};
	/**
	 * Set by setTagCheckedMode; values other than 0 and 1 act like multi, because onTagClick only
	 * tests for none and single.
	 */
	private int checkedMode = FLOW_TAG_CHECKED_NONE;
	private OnTagsSelectedListener selectListener;
	/**
	 * Holds one flag per child, at the same index as the child; reloadTags clears and fills both
	 * together, so a position is valid for both.
	 */
	private final List<Boolean> selected = new ArrayList<>();

	public FlowTagLayout(Context context) {
		this(context, null);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTagCheckedMode(int mode) {
		checkedMode = mode;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detaches the old adapter so its later changes no longer rebuild this layout.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reloadTags();
	}

	/**
	 * Told the positions of all selected tags after each change.
	 */
	public void setOnTagSelectListener(OnTagsSelectedListener listener) {
		selectListener = listener;
	}

	private void reloadTags() {
		removeAllViews();
		selected.clear();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convert view is passed, so each reload builds a fresh view for every item.
			View tag = adapter.getView(i, null, this);
			boolean isSelected = adapter instanceof FlowAdapter && ((FlowAdapter) adapter).isSelected(i);
			selected.add(isSelected);
			tag.setSelected(isSelected);
			// The position is captured per tag, so it stays right only until the next reload.
			tag.setOnClickListener(v -> onTagClick(position));
			addView(tag);
		}
	}

	private void onTagClick(int position) {
		if (checkedMode == FLOW_TAG_CHECKED_NONE) {
			return;
		}
		// This is worked out before single mode clears everything, so tapping the one selected tag
		// deselects it: with tag 2 selected, tapping 2 leaves none selected.
		boolean nowSelected = !selected.get(position);
		if (checkedMode == FLOW_TAG_CHECKED_SINGLE) {
			for (int i = 0; i < selected.size(); i++) {
				selected.set(i, false);
				getChildAt(i).setSelected(false);
			}
		}
		selected.set(position, nowSelected);
		getChildAt(position).setSelected(nowSelected);
		// The listener gets all the selected positions after each tap, for example [0, 3], not
		// just the tapped one.
		if (selectListener != null) {
			List<Integer> positions = new ArrayList<>();
			for (int i = 0; i < selected.size(); i++) {
				if (selected.get(i)) {
					positions.add(i);
				}
			}
			selectListener.onTagsSelected(this, positions);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// No width is counted as used, so each child is measured against the full width of the
			// spec.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A new row starts only when the width is bounded and the row already holds a child,
			// so a child wider than the row sits alone on its own row. With maxWidth 300 and
			// children 120, 120 and 100, the row reaches 240, 340 would overflow, and the third
			// child starts row two.
			if (bounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the content size within an AT_MOST or EXACTLY limit from the parent.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// maxRight is the right edge of the content area, measured from this view's own left edge.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This uses the same wrap rule as onMeasure, so the rows match what was measured.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			// Margins offset the child, while the row advances by its full width including
			// margins.
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes ViewGroup convert them through generateLayoutParams(p), so
		// the MarginLayoutParams casts in measure and layout hold.
		return p instanceof MarginLayoutParams;
	}
}
