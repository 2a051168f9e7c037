/*
 * Wraps one scrollable child. When a drag continues past the point the child can scroll to, it
 * moves the child itself with growing resistance and springs it back on release. The axis is
 * chosen once, from the first checker in checkers that accepts the child. Moves past the touch
 * slop arm a drag. Reaching an edge sends ACTION_CANCEL to the child and switches into
 * over-scroll. Dragging back to zero offset replays the event to the child as a fresh ACTION_DOWN
 * so normal scrolling resumes. ACTION_UP or ACTION_CANCEL animates the translation back to 0 over
 * 200 ms and reports this to a SpringBackListener.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.LinkedList;

/**
 * This layout detects when the content view it's wrapping can no longer be scrolled.
 *
 */
public class OverScrollLayout extends FrameLayout {
    private float fraction = .4f;
    /**
     * Touch-down point, used to test whether a move has passed the touch slop.
     */
    private float downX;
    private float downY;
    /**
     * Height for a vertical orientation, width otherwise. It is read on the first initOrientation
     * and divides the displacement in applyResistance.
     */
    private float viewSize;

    /**
     * Order matters: the first checker whose isScrollable accepts the child sets the orientation.
     * The FixedOrientationChecker registered last accepts any view, so any other child is treated
     * as vertical.
     */
    private LinkedList<OverScrollChecker> checkers = new LinkedList<>();

    /**
     * Direction bits: 1 top, 2 bottom, 4 left, 8 right (3 vertical, 12 horizontal)
     */
    private int orientation = 0;

    /**
     * The slop value for scroll to start, in px
     *
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * tmp value
     */
    private float lastY;
    /**
     * A value of 0 here, or in lastY, means there is no reference point yet. The next move only
     * records its position and is consumed.
     */
    private float lastX;
    /**
     * Over-scroll distances stored with the opposite sign of the child's translation. A negative
     * verticalOffset moves the child down.
     */
    private float verticalOffset;
    private float horizontalOffset;

    /**
     * 是否在竖直方向拖拽
     */
    private boolean verticalArmed;
    /**
     * 是否在水平方向拖拽
     */
    private boolean horizontalArmed;
    /**
     * 子类内容是否存在超过顶部范围
     */
    private boolean topOverScrolling;
    /**
     * 子类内容是否存在超过尾部范围
     */
    private boolean bottomOverScrolling;
    private boolean leftOverScrolling;
    private boolean rightOverScrolling;
    /**
     * Orientation and viewSize are computed once, on the first down that is not already
     * over-scrolling, and are not detected again afterwards.
     */
    private boolean orientationReady;
    private boolean disallowOverScroll;
    /**
     * Set when a down arrives while the child is still translated from an earlier spring-back. The
     * next over-scroll move first snaps the child to 0 and then applies the carried offset.
     */
    private boolean needsReset;
    private SpringBackListener springBackListener;

    /**
     * Direction values are the same bits as orientation: 1 top, 2 bottom, 4 left, 8 right.
     * distance is the child's translation when the spring-back starts.
     */
    public interface SpringBackListener {
        void onSpringBackStart(int orientationDirection, float distance);

        void onSpringBackEnd(int orientationDirection);
    }

    /**
     * When true, every touch event goes straight to FrameLayout and nothing is translated.
     */
    public void setDisallowOverScroll(boolean disallowOverScroll) {
        this.disallowOverScroll = disallowOverScroll;
    }

    public void setSpringBackListener(SpringBackListener springBackListener) {
        this.springBackListener = springBackListener;
    }

    public OverScrollLayout(Context context) {
        super(context);
        // Register scroll checkers
        checkers.add(new OverScrollChecker.ViewPagerChecker());
        checkers.add(new OverScrollChecker.RecyclerViewChecker());
        checkers.add(new OverScrollChecker.ScrollViewChecker());
        checkers.add(new OverScrollChecker.HorizontalScrollChecker());
        // Each constructor registers these same five checkers in this order.
        checkers.add(new OverScrollChecker.FixedOrientationChecker(3));
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Register scroll checkers
        checkers.add(new OverScrollChecker.ViewPagerChecker());
        checkers.add(new OverScrollChecker.RecyclerViewChecker());
        checkers.add(new OverScrollChecker.ScrollViewChecker());
        checkers.add(new OverScrollChecker.HorizontalScrollChecker());
        checkers.add(new OverScrollChecker.FixedOrientationChecker(3));
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Register scroll checkers
        checkers.add(new OverScrollChecker.ViewPagerChecker());
        checkers.add(new OverScrollChecker.RecyclerViewChecker());
        checkers.add(new OverScrollChecker.ScrollViewChecker());
        checkers.add(new OverScrollChecker.HorizontalScrollChecker());
        checkers.add(new OverScrollChecker.FixedOrientationChecker(3));
    }

    @RequiresApi(api = 21)
    public OverScrollLayout(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        // Register scroll checkers
        checkers.add(new OverScrollChecker.ViewPagerChecker());
        checkers.add(new OverScrollChecker.RecyclerViewChecker());
        checkers.add(new OverScrollChecker.ScrollViewChecker());
        checkers.add(new OverScrollChecker.HorizontalScrollChecker());
        checkers.add(new OverScrollChecker.FixedOrientationChecker(3));
    }

    /**
     * With one child it returns that child. With several, it returns the first whose width and
     * height are both MATCH_PARENT, and otherwise it throws. The child's own over-scroll effect is
     * switched off so only this layout's movement shows.
     */
    private View getChild() {
        int childrenNumber = getChildCount();
        if (childrenNumber == 1) {
            View v = getChildAt(0);
            v.setOverScrollMode(View.OVER_SCROLL_NEVER);
            return v;
        } else if (childrenNumber > 1) {
            for (int i = 0; i < childrenNumber; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT &&
                        layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    child.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    return child;
                }
            }
        }
        throw new IllegalStateException("the child not only one or ");
    }

    /**
     * Sets the fraction, clamped to [0, 1].
     *
     */
    public void setFraction(float fraction) {
        // Clamps the value, so 1.5 becomes 1 and -0.2 becomes 0.
        this.fraction = Math.min(Math.max(0, fraction), 1);
    }

    /**
     * Initialize the orientation;
     */
    private void initOrientation() {
        if (!orientationReady) {
            orientation = getOrientation();
            orientationReady = true;
            // Bits 1 and 2 (mask 3) mark vertical orientation, so resistance is scaled by the
            // height.
            if ((orientation & 3) != 0) {
                viewSize = getHeight();
            } else {
                viewSize = getWidth();
            }
        }
    }

    /**
     * Override to change the way the child view moves in response to touch.
     *
     */
    protected void moveChild(float x, float y) {
        // Offsets are negated into translation. Pulling down at the top gives verticalOffset -30
        // and translationY 30.
        View child = getChild();
        child.setTranslationY(-y);
        child.setTranslationX(-x);
    }

    /**
     * Returns 0 if no checker matches. isScrollable is called before getDirection because
     * RecyclerViewChecker stores the view it needs there.
     */
    private int getOrientation() {
        int direction = 0;
        View child = getChild();
        for (OverScrollChecker scrollChecker : checkers) {
            if (scrollChecker.isScrollable(child)) {
                direction = scrollChecker.getDirection();
                break;
            }
        }
        return direction;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (disallowOverScroll || !hasChild()) {
            return super.dispatchTouchEvent(event);
        }
        // Masking removes the pointer index bits, so secondary-pointer actions match the cases
        // below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = 0;
                // Takes the offset from the current translation, so a drag that starts during a
                // spring-back carries on from where the child is. The running animation is
                // cancelled.
                verticalOffset = -getChild().getTranslationY();
                if (verticalOffset == 0) {
                    verticalArmed = false;
                } else {
                    needsReset = true;
                    getChild().animate().cancel();
                }

                downX = event.getX();
                lastX = 0;
                horizontalOffset = -getChild().getTranslationX();
                if (horizontalOffset == 0) {
                    horizontalArmed = false;
                } else {
                    needsReset = true;
                    getChild().animate().cancel();
                }

                // While any over-scroll flag is still set, the down is consumed and not passed on
                // to the child.
                if (!(topOverScrolling || bottomOverScrolling || leftOverScrolling || rightOverScrolling)) {
                    initOrientation();
                } else {
                    return true;
                }
                break;

            // Changing pointers clears the reference points, so the next move only records a new
            // baseline instead of jumping by the distance between fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastY = 0;
                lastX = 0;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                lastY = 0;
                lastX = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if ((orientation & 3) != 0) {
                    // Detection phase, before the child has reached an edge. Moves are passed to
                    // the child through the break below.
                    if (!topOverScrolling && !bottomOverScrolling) {
                        updateDragState(event.getX(), event.getY());

                        if (lastY == 0) {
                            lastY = event.getY();
                            return true;
                        }

                        // Top over-scroll begins once armed, with the finger moving down and the
                        // child unable to scroll up. The child then gets ACTION_CANCEL so it drops
                        // its own gesture, and the event is consumed.
                        boolean currentlyTopOverScrolling = canStartTopDrag(event.getY());
                        if (!topOverScrolling && currentlyTopOverScrolling) {
                            lastY = event.getY();
                            topOverScrolling = true;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(event);
                            return true;
                        }
                        topOverScrolling = currentlyTopOverScrolling;
                        boolean currentlyBottomOverScrolling = canStartBottomDrag(event.getY());
                        if (!bottomOverScrolling && currentlyBottomOverScrolling) {
                            lastY = event.getY();
                            bottomOverScrolling = true;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(event);
                            return true;
                        }
                        bottomOverScrolling = currentlyBottomOverScrolling;
                        lastY = event.getY();
                        break;
                    } else {
                        // Over-scroll phase: every move is consumed and turned into translation.
                        if (needsReset) {
                            //noinspection all
                            needsReset = false;
                            moveChild(0, 0);
                        }

                        if (lastY == 0) {
                            lastY = event.getY();
                            return true;
                        }

                        // delta is lastY minus the current y. A finger moving down 20 px gives -20
                        // before resistance.
                        verticalOffset += applyResistance(lastY - event.getY(), verticalOffset);

                        lastY = event.getY();
                        // A top over-scroll only allows offsets at or below 0, so dragging back
                        // past rest stops at 0 instead of moving the child the other way.
                        if (topOverScrolling && verticalOffset > 0) {
                            verticalOffset = 0;
                        }
                        if (bottomOverScrolling && verticalOffset < 0) {
                            verticalOffset = 0;
                        }
                        translateChild(horizontalOffset, verticalOffset);
                        // Back at rest, the layout leaves over-scroll. If the child can still
                        // scroll, it is restarted with a synthetic down and then handed this move,
                        // so its own scrolling takes over without a gap.
                        if ((topOverScrolling && verticalOffset == 0 && !bottomOverScrolling) ||
                                (bottomOverScrolling && verticalOffset == 0 && !topOverScrolling)) {
                            lastY = 0;
                            topOverScrolling = false;
                            bottomOverScrolling = false;
                            if (canScrollAnyVertical()) {
                                return super.dispatchTouchEvent(restartVerticalTouch(event));
                            }
                        }
                    }
                    return true;
                } else if ((orientation & 12) != 0) {
                    if (!leftOverScrolling && !rightOverScrolling) {
                        updateDragState(event.getX(), event.getY());

                        if (lastX == 0) {
                            lastX = event.getX();
                            return true;
                        }

                        boolean currentlyLeftOverScrolling = canStartLeftDrag(event.getX());
                        if (!leftOverScrolling && currentlyLeftOverScrolling) {
                            lastX = event.getX();
                            leftOverScrolling = true;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(event);
                            return true;
                        }
                        leftOverScrolling = currentlyLeftOverScrolling;
                        boolean currentlyRightOverScrolling = canStartRightDrag(event.getX());
                        if (!rightOverScrolling && currentlyRightOverScrolling) {
                            lastX = event.getX();
                            rightOverScrolling = true;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(event);
                            return true;
                        }
                        rightOverScrolling = currentlyRightOverScrolling;
                        lastX = event.getX();
                        break;
                    } else {
                        if (needsReset) {
                            //noinspection all
                            needsReset = false;
                            moveChild(0, 0);
                        }

                        if (lastX == 0) {
                            lastX = event.getX();
                            return true;
                        }

                        horizontalOffset += applyResistance(lastX - event.getX(), horizontalOffset);

                        lastX = event.getX();
                        if (leftOverScrolling && horizontalOffset > 0) {
                            horizontalOffset = 0;
                        }
                        if (rightOverScrolling && horizontalOffset < 0) {
                            horizontalOffset = 0;
                        }
                        translateChild(horizontalOffset, verticalOffset);
                        if ((leftOverScrolling && horizontalOffset == 0 && !rightOverScrolling) ||
                                (rightOverScrolling && horizontalOffset == 0 && !leftOverScrolling)) {
                            lastX = 0;
                            rightOverScrolling = false;
                            leftOverScrolling = false;
                            if (canScrollAnyHorizontal()) {
                                return super.dispatchTouchEvent(restartHorizontalTouch(event));
                            }
                        }
                    }
                    return true;
                }
                // With orientation 0 no checker gave an axis, so moves reach the child unchanged.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View child = getChild();
                // Spring-back starts from the current translation; the state reset below runs
                // first, so the flags are captured here for the start and end actions.
                final boolean topOverScrolling = this.topOverScrolling;
                final boolean bottomOverScrolling = this.bottomOverScrolling;
                final boolean leftOverScrolling = this.leftOverScrolling;
                final boolean rightOverScrolling = this.rightOverScrolling;
                // Animates back to 0 over 200 ms even when nothing is translated. A top flag is
                // reported ahead of bottom, and left ahead of right.
                child.animate().translationX(0).translationY(0)
                        .withStartAction(() -> {
                            if (springBackListener != null) {
                                if (topOverScrolling) {
                                    springBackListener.onSpringBackStart(1, child.getTranslationY());
                                } else if (bottomOverScrolling) {
                                    springBackListener.onSpringBackStart(2, child.getTranslationY());
                                }
                                if (leftOverScrolling) {
                                    springBackListener.onSpringBackStart(4, child.getTranslationX());
                                } else if (rightOverScrolling) {
                                    springBackListener.onSpringBackStart(8, child.getTranslationX());
                                }
                            }
                        })
                        .withEndAction(() -> {
                            if (springBackListener != null) {
                                if (topOverScrolling) {
                                    springBackListener.onSpringBackEnd(1);
                                } else if (bottomOverScrolling) {
                                    springBackListener.onSpringBackEnd(2);
                                }
                                if (leftOverScrolling) {
                                    springBackListener.onSpringBackEnd(4);
                                } else if (rightOverScrolling) {
                                    springBackListener.onSpringBackEnd(8);
                                }
                            }
                        })
                        .setDuration(200).start();
                // Runs right after the animation is started, before its start and end actions run.
                resetOverScrollState();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Clears the over-scroll and armed flags only. Offsets and reference points are set again on
     * the next down.
     */
    private void resetOverScrollState() {
        rightOverScrolling = topOverScrolling = leftOverScrolling = bottomOverScrolling =
                horizontalArmed = verticalArmed = false;
    }

    /**
     * Perform deceleration of the deltaY amount subject to the overscroll view's current scroll
     * progress. When leveraging the resistance, there is a slow down in effect not only when
     * attempting to over scroll, but also as more over scroll is achieved.
     */
    private float applyResistance(float delta, float displacement) {
        // Movement back toward the resting position is passed through without resistance
        if (delta * displacement < 0) {
            return delta;
        } else {
            float interpolatedProgress = (float) Math.min(Math.max(Math.abs(displacement), 0.1) /
                    Math.abs(viewSize), 1);
            // We cap the degree to which the input drag amount can contribute to the output drag
            delta *= 1f - Math.min(new AccelerateInterpolator(.15f).getInterpolation(interpolatedProgress), 1f);
            return delta;
        }
    }

    /**
     * Changes the passed event in place. The child gets it as ACTION_DOWN at the current point,
     * starting a new gesture, and the caller gets it back as ACTION_MOVE.
     */
    private MotionEvent restartVerticalTouch(MotionEvent event) {
        lastY = 0;
        verticalOffset = 0;
        event.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_MOVE);
        return event;
    }

    private MotionEvent restartHorizontalTouch(MotionEvent event) {
        lastX = 0;
        horizontalOffset = 0;
        event.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_MOVE);
        return event;
    }

    private boolean hasChild() {
        return getChild() != null;
    }

    private void translateChild(float x, float y) {
        moveChild(x, y);
    }

    /**
     * True once armed, with the top bit set, the finger moving down and the child unable to scroll
     * up. It stays true while topOverScrolling is set.
     */
    private boolean canStartTopDrag(float currentYPosition) {
        return topOverScrolling || ((orientation & 1) == 1 &&
                verticalArmed && lastY - currentYPosition < 0 && !canScrollUp());
    }

    private boolean canStartBottomDrag(float currentYPosition) {
        return bottomOverScrolling || ((orientation & 2) == 2 &&
                verticalArmed && lastY - currentYPosition > 0 && !canScrollDown());
    }

    private boolean canStartLeftDrag(float currentXPosition) {
        return leftOverScrolling || ((orientation & 4) == 4
                && horizontalArmed && lastX - currentXPosition < 0 && !canScrollLeft());
    }

    /**
     * Needs the right bit, an armed horizontal drag, the finger moving left and a child that
     * cannot scroll right.
     */
    private boolean canStartRightDrag(float currentXPosition) {
        return ((orientation & 8) == 8 &&
                horizontalArmed && lastX - currentXPosition > 0 && !canScrollRight());
    }

    private boolean canScrollAnyVertical() {
        return (canScrollDown() || canScrollUp());
    }

    private boolean canScrollAnyHorizontal() {
        return (canScrollLeft() || canScrollRight());
    }

    /**
     * Arms only the axis of the orientation, once the finger is at least touchSlop from the down
     * point. For example, with a slop of 16 px, a move 20 px below the down point arms a vertical
     * drag. It stays armed until resetOverScrollState runs or a down arrives at zero offset.
     */
    private void updateDragState(float x, float y) {
        if (!verticalArmed && !horizontalArmed) {
            if ((orientation & 3) != 0) {
                verticalArmed = Math.abs(y - downY) >= touchSlop;
            } else if ((orientation & 12) != 0) {
                horizontalArmed = Math.abs(x - downX) >= touchSlop;
            }
        }
    }

    /**
     * Consuming every event that reaches it keeps this layout receiving the rest of the gesture
     * when the child declines the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Direction -1 asks whether the child can scroll toward its start, and 1 toward its end.
     */
    private boolean canScrollUp() {
        return getChild().canScrollVertically(-1);
    }

    private boolean canScrollDown() {
        return getChild().canScrollVertically(1);
    }

    private boolean canScrollLeft() {
        return getChild().canScrollHorizontally(-1);
    }

    private boolean canScrollRight() {
        return getChild().canScrollHorizontally(1);
    }

    /**
     * Chooses the over-scroll axis for a child. getDirection returns the same bits as orientation.
     */
    public interface OverScrollChecker {
        boolean isScrollable(View view);

        int getDirection();

        class FixedOrientationChecker implements OverScrollChecker {
            private int direction;

            public FixedOrientationChecker(int direction) {
                this.direction = direction;
            }

            @Override
            public boolean isScrollable(View view) {
                return true;
            }

            @Override
            public int getDirection() {
                return direction;
            }
        }

        class RecyclerViewChecker implements OverScrollChecker {
            RecyclerView recyclerView;

            @Override
            public boolean isScrollable(View view) {
                recyclerView = view instanceof RecyclerView ? (RecyclerView) view : null;
                return recyclerView != null;
            }

            @Override
            public int getDirection() {
                // A layout manager that scrolls horizontally gets 12 even if it also scrolls
                // vertically. One that scrolls in neither direction gets 0, which turns
                // over-scroll off.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager.canScrollHorizontally()) {
                    return 12;
                }
                if (layoutManager.canScrollVertically()) {
                    return 3;
                }
                return 0;
            }
        }

        class ViewPagerChecker implements OverScrollChecker {

            @Override
            public boolean isScrollable(View view) {
                return view instanceof ViewPager;
            }

            @Override
            public int getDirection() {
                return 12;
            }
        }

        class HorizontalScrollChecker implements OverScrollChecker {

            @Override
            public boolean isScrollable(View view) {
                return view instanceof HorizontalScrollView;
            }

            @Override
            public int getDirection() {
                return 12;
            }
        }

        class ScrollViewChecker implements OverScrollChecker {

            @Override
            public boolean isScrollable(View view) {
                return view instanceof ScrollView;
            }

            @Override
            public int getDirection() {
                return 3;
            }
        }
    }
}
