/*
 * Callback for a click on a tag view, with its position.
 */
package com.welvitix.android.lib.widget.flowview;

import android.view.View;

public interface OnTagClickListener {
	void onTagClick(FlowTagLayout parent, View view, int position);
}
