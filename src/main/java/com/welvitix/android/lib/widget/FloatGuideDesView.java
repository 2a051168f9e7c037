/*
 * Lays its children out on a half circle of radius arc_menu_radius, to the right of its left
 * padding. Each child is measured to exactly float_ball_menu_des_width wide and arc_menu_width
 * high. Angles run evenly from angleStep at the top to π minus angleStep at the bottom, and the
 * arc is centred on the view's vertical middle.
 */
package com.welvitix.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.R;

public class FloatGuideDesView extends ViewGroup {

    private int radius;
    private int itemWidth;
    private int desWidth;
    private double angleStep;

    public FloatGuideDesView(Context context) {
        super(context);
        initDimens();
    }

    public FloatGuideDesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public FloatGuideDesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    private void initDimens() {
        radius = (int) getResources().getDimension(R.dimen.arc_menu_radius);
        itemWidth = (int) getResources().getDimension(R.dimen.arc_menu_width);
        desWidth = (int) getResources().getDimension(R.dimen.float_ball_menu_des_width);
        // π/18 radians, or 10 degrees, kept free at each end of the arc.
        angleStep = Math.PI / 18.0;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int widthMeasureSpecChild = MeasureSpec.makeMeasureSpec(desWidth, MeasureSpec
                    .EXACTLY);
            int heightMeasureSpecChild = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec
                    .EXACTLY);
            child.measure(widthMeasureSpecChild, heightMeasureSpecChild);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myHeight = getMeasuredHeight();
        int count = getChildCount();

        int horizon = getPaddingLeft();
        // The top edge that centres a child of height itemWidth on the vertical middle; the
        // offsets below are added to this point.
        int vertical = getPaddingTop() + myHeight / 2 - itemWidth / 2;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            // x uses sine and y uses negative cosine, so angle 0 points straight up and angles
            // grow clockwise. With radius 100 and 10 degrees, offsetX is (int) 17.36 = 17 and
            // offsetY is -(int) 98.48 = -98.
            int offsetX = 1 * ((int) (radius * Math.sin(computeAngle(i, count))));
            int offsetY = -1 * ((int) (radius * Math.cos(computeAngle(i, count))));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int tagLeft = horizon + offsetX;
            int tagTop = vertical + offsetY;
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(tagLeft + " , " + tagTop);
            child.layout(tagLeft, tagTop, tagLeft + childWidth, tagTop + childHeight);
        }
    }

    private double computeAngle(int i, int count) {
        // With four children the gap is (π − π/9) / 3, about 53.3 degrees, giving about 10, 63.3,
        // 116.7 and 170 degrees.
        return ((Math.PI - 2 * angleStep) / (count - 1)) * i + angleStep;
    }
}
