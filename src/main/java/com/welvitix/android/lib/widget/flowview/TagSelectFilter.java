package com.welvitix.android.lib.widget.flowview;

/**
 * Filter that allows disabling certain tags from selection.
 */
public interface TagSelectFilter {
	/**
	 * Position of the tag. Return true if tag should be selectable.
	 */
	boolean canSelect(int position);
}
