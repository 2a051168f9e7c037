/*
 * Callback that receives the selected tag positions as a list.
 */
package com.welvitix.android.lib.widget.flowview;

import java.util.List;

public interface OnTagsSelectedListener {
	void onTagsSelected(FlowTagLayout parent, List<Integer> selectedList);
}
