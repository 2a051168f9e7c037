/*
 * A RelativeLayout whose only content is the float_close_layout resource, built in code from a
 * Context.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.welvitix.R;

/**
 * The close target shown at the bottom of the screen while the float ball is dragged; dropping
 * the ball on it removes the ball (FloatWindowManager.isInDeleteArea).
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FloatCloseView extends RelativeLayout {

    public FloatCloseView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Inflating with this view as root adds the layout's views as its children, so the view
        // needs no further setup.
        LayoutInflater.from(getContext()).inflate(R.layout.float_close_layout, this);
    }
}
