/*
 * Lays out its children as a fan of equal-sized items on a half circle beside the left or right
 * edge, and animates the fan opening and closing. onMeasure makes every child an itemSize square,
 * and onLayout places each one on the arc and shows or hides it according to currentStatus.
 * toggleMenu slides the items between the arc and the edge point, flips currentStatus and installs
 * click handlers. A click reports the item's index, plays the selection animation and flips the
 * status again, and StatusChangeListener hears every flip made through changeStatus.
 */
package com.welvitix.android.support.record.floatview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.welvitix.R;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ArcMenu extends ViewGroup {
    /**
     * onLayout reads this to choose child visibility and toggleMenu reads it to choose a
     * direction; toggleMenu and item clicks flip it through changeStatus, while setCurrentStatus
     * sets it without notifying anyone.
     */
    private Status currentStatus = Status.CLOSE;
    /**
     * onLayout handles only LEFT and RIGHT; TOP and BOTTOM get no offset from the center point, so
     * their items sit at the raw arc offsets from the container's origin.
     */
    private Position position = Position.LEFT;
    /**
     * Arc radius and child edge length in pixels, read from dimension resources and truncated to
     * int.
     */
    private int radius;
    private int itemSize;
    /**
     * Angle in radians left free at each end of the half circle.
     */
    private double angleStep;
    private MenuItemClickListener menuItemClickListener;
    private StatusChangeListener statusChangeListener;

    public ArcMenu(Context context) {
        super(context);
        initDimens();
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public ArcMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    private void initDimens() {
        this.radius = (int) getResources().getDimension(R.dimen.arc_menu_radius);
        this.itemSize = (int) getResources().getDimension(R.dimen.arc_menu_width);
        // PI * 10 / 180 is 10 degrees expressed in radians, about 0.1745.
        this.angleStep = Math.PI * 10 / 180;
    }

    /**
     * Each child is measured at exactly itemSize by itemSize, whatever its own layout params ask
     * for; the container's own size then comes from the parent's specs through View's default
     * measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        EasyFragmentLogger.debug("onLayout---" + childCount);
        // centerX and centerY are the top-left corner of an item slot at the vertical middle of
        // the edge; e.g. with height 600, itemSize 100 and no padding, centerY is 300 - 50 = 250,
        // and for RIGHT the slot sits flush with the right end of the measured width.
        int centerX = getPaddingLeft();

        if (position == Position.LEFT) {
            centerX = getPaddingLeft();
        } else if (position == Position.RIGHT) {
            centerX = getPaddingLeft() + getMeasuredWidth() - itemSize;
        }
        int centerY = getPaddingTop() + getMeasuredHeight() / 2 - itemSize / 2;
        EasyFragmentLogger.debug("centerView(%d , %d)", centerX,centerY);
        EasyFragmentLogger.debug("mRadius = %d", radius);
        EasyFragmentLogger.debug("child width = %d,height = %d", getChildAt(1).getMeasuredWidth(),getChildAt(1).getMeasuredHeight());
        // Both handled sides negate the cosine, so smaller angles place items above the center
        // point.
        int flagX = 1;
        if (position == Position.LEFT || position == Position.RIGHT) {
            flagX = -1;
        }
        // With 3 children, getItemAngle gives 10, 90 and 170 degrees; with radius 100 the casts
        // give (17, 98), (100, 0) and (17, -98), and after flagX the LEFT items land at center
        // plus (17, -98), (100, 0) and (17, 98), which is top, middle and bottom.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (currentStatus == Status.CLOSE) {
                child.setVisibility(View.GONE);
            } else if (currentStatus == Status.OPEN) {
                child.setVisibility(View.VISIBLE);
            }
            // The (int) cast truncates toward zero; the sine is positive across the arc, so the x
            // offset always points away from the edge.
            int childX = (int) (radius
                    * Math.sin(getItemAngle(i, childCount))) * 1;
            int childY = (int) (radius
                    * Math.cos(getItemAngle(i, childCount))) * flagX;

            int cl = child.getMeasuredWidth();
            int ct = child.getMeasuredHeight();

            if (position == Position.LEFT) {
                childX += centerX;
                childY += centerY;
            } else if (position == Position.RIGHT) {
                // RIGHT mirrors x about the slot at the right edge, so the fan opens leftward.
                childX = centerX - childX;
                childY += centerY;
            }
            EasyFragmentLogger.debug(childX+" , "+childY);
            child.layout(childX, childY, childX + cl, childY + ct);
        }
    }

    /**
     * Builds each child's animation from the status held before the call and then flips the
     * status; the layout pass requested here runs after this method returns, so it sees the new
     * status. Every call also replaces each child's click listener.
     */
    public void toggleMenu(int duration) {
        requestLayout();
        int childCount = getChildCount();
        EasyFragmentLogger.debug("toggleMenu---%d" , childCount);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);

            // Unlike onLayout, x is negated here only for LEFT, which cancels the layout offset: a
            // LEFT item sits at center + (r·sin, −r·cos) and its translation starts at (−r·sin,
            // +r·cos), which is the center point; RIGHT works the same way with both signs
            // reversed.
            int flagX = 1;

            if (position == Position.LEFT) {
                flagX = -1;
            } else if (position == Position.RIGHT) {
                flagX = 1;
            }
            int childX = (int) (radius
                    * Math.sin(getItemAngle(i, childCount)));
            int childY = (int) (radius
                    * Math.cos(getItemAngle(i, childCount)));

            AnimationSet animationSet = new AnimationSet(true);
            Animation coreAnim;
            if (currentStatus == Status.CLOSE) {
                // Opening slides each item from the center point out to its arc position with a
                // 2.0 overshoot, and closing slides it back without one; clickability follows the
                // state being entered.
                animationSet.setInterpolator(new OvershootInterpolator(2F));
                coreAnim = new TranslateAnimation(flagX * childX, 0, 1 * childY, 0);
                child.setClickable(true);
                child.setFocusable(true);
            } else {
                coreAnim = new TranslateAnimation(0, flagX * childX, 0, 1 * childY);
                child.setClickable(false);
                child.setFocusable(false);
            }

            coreAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (currentStatus == Status.CLOSE) {
                    }
                }
            });
            // Fill-after keeps the item at the animation's end point once it finishes; each item
            // starts 50 ms after the call.
            coreAnim.setFillAfter(true);
            coreAnim.setDuration(duration);
            coreAnim.setStartOffset(50);
            animationSet.addAnimation(coreAnim);
            child.startAnimation(animationSet);

            // pos is i + 1 and the handler subtracts 1 again, so listeners receive the zero-based
            // child index.
            final int pos = i + 1;
            child.setOnClickListener(v -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(child, pos - 1);
                }
                animateSelection(pos - 1);
                // A click flips the status without sliding the items back; the fill-after
                // selection animations are what take them off screen.
                changeStatus();
            });
        }
        changeStatus();
    }

    /**
     * Plays the 300 ms selection effect on every child: the chosen one grows fourfold while fading
     * out and the rest shrink to nothing about their centers, fill-after holds those end states,
     * and all of them stop taking clicks.
     */
    private void animateSelection(int selectedPos) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == selectedPos) {
                child.startAnimation(createExpandAnimation(300));
            } else {
                child.startAnimation(createShrinkAnimation(300));
            }
            child.setClickable(false);
            child.setFocusable(false);
        }
    }

    private Animation createShrinkAnimation(int duration) {
        Animation shrinkAnimation = new ScaleAnimation(
                1.0f,0.0f,1.0f,0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(duration);
        shrinkAnimation.setFillAfter(true);
        return shrinkAnimation;
    }

    /**
     * AnimationSet(true) shares one interpolator across the scale and the fade, and the duration
     * set on the set applies to both.
     */
    private Animation createExpandAnimation(int duration) {
        AnimationSet expandAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 4.0f,
                1.0f, 4.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        expandAnimation.addAnimation(scaleAnimation);
        expandAnimation.addAnimation(alphaAnimation);
        expandAnimation.setDuration(duration);
        expandAnimation.setFillAfter(true);
        return expandAnimation;
    }

    /**
     * Only toggles between the two states and reports the new value to the status listener; it
     * neither requests layout nor starts animations.
     */
    public void changeStatus() {
        if (currentStatus == Status.CLOSE)
            currentStatus = Status.OPEN;
        else
            currentStatus = Status.CLOSE;
        if(statusChangeListener != null){
            statusChangeListener.onStatusChanged(this,currentStatus);
        }
        EasyFragmentLogger.debug( "mCurrentStatus--"+ currentStatus);
        EasyFragmentLogger.debug("Float Menu Test---ArcMenu changeStatus," + FloatWindowManager.getInstance().isArcMenuShowing() +
                ",mCurrentStatus = " + currentStatus);
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Sets the status without notifying the listener or requesting layout; the next layout pass or
     * toggle uses it.
     */
    public void setCurrentStatus(Status mStatus) {
        this.currentStatus = mStatus;
    }

    /**
     * Takes effect on the next layout or toggleMenu; no layout is requested here.
     */
    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * pos is the zero-based child index of the clicked item.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(View view, int pos);
    }

    /**
     * Receives this menu and its status after each flip.
     */
    public interface StatusChangeListener {
        void onStatusChanged(ViewGroup viewGroup, Status status);
    }

    // spreads the items evenly over a half circle, leaving angleStep free at both ends
    private double getItemAngle(int index, int count) {
        return (Math.PI - 2 * angleStep) / (count - 1) * index + angleStep;
    }


    public enum Status {
        OPEN, CLOSE
    }

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
