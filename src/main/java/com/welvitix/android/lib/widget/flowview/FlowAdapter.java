/*
 * FlowTagLayout asks this for each position when it rebuilds its tags, only if its ListAdapter
 * also implements it.
 */
package com.welvitix.android.lib.widget.flowview;

/**
 * Implemented by the adapter of a FlowTagLayout to say which tags start out selected.
 */
public interface FlowAdapter {
	boolean isSelected(int position);
}
