package com.welvitix.android.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitix.R;

/**
 * Vertical layout that collapses its text to a set number of lines and toggles with an animation.
 * Note the naming is reversed: expanded true means the text is cut to collapsedLines.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();

    /**
     * The {@link ImageButton} used to toggle the expanded state.
     */
    protected ImageButton expandButton;

    /**
     * The {@link TextView} used to display the text.
     */
    protected TextView textView;
    /**
     * The image shown while {@link #expanded} is true.
     */
    private Drawable expandDrawable;

    /**
     * The image shown while {@link #expanded} is false.
     */
    private Drawable collapseDrawable;

    /**
     * The number of lines the TextView is limited to while {@link #expanded} is true.
     */
    private int collapsedLines;

    /**
     * Toggle state; while true the TextView is limited to {@link #collapsedLines}.
     */
    private boolean expanded;

    /**
     * Measured height of this layout with the text limited to {@link #collapsedLines}.
     * Used as the target height when {@link #expanded} turns true.
     */
    private int expandedHeight;


    /**
     * Full height of the text without a line limit.
     * Used as the target height when {@link #expanded} turns false.
     */
    private int fullTextHeight;

    /**
     * Set to true when ExpandableTextView needs to do a new measure/layout pass.
     */
    private boolean needsMeasure;


    /**
     * The height of this layout minus the height of {@link #textView}.
     * Used to calculate the max height of {@link #textView} during the animations.
     */
    private int textBottomOffset;

    /**
     * Listener to notify when ExpandableTextView#expanded state has changed.
     */
    private OnExpandStateChangeListener expandStateListener;
    /**
     * Animation time, in milliseconds, for expanding/condensing the TextView.
     */
    private int animationDuration;

    /**
     * Alpha value applied to the TextView when an animation starts.
     */
    private float textAlpha;

    /**
     * When ExpandableTextView is animating, disallow user interaction
     */
    private boolean animating;

    /**
     * The key under which the toggle state is stored in {@link #expandStates}.
     */
    private int position;
    /**
     * Contains the current expanded states of all views.
     */
    private SparseBooleanArray expandStates;

    @Override
    public void setOrientation(int orientation) {
        // A horizontal orientation would put the button beside the text and break the height
        // maths.
        if (orientation == HORIZONTAL) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(final View view) {
        if (expandButton.getVisibility() != View.VISIBLE) {
            return;
        }
        expanded = !expanded;
        expandButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);

        // Stores the state by position so it can be restored later.
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }

        // Blocks touches through onInterceptTouchEvent until the animation ends.
        animating = true;

        Animation animation;
        if (expanded) {
            // animate to the height measured with the line limit
            animation = new ExpandAnimation(this, getHeight(), expandedHeight);
        } else {
            // animate to the height of the full text
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - textView.getHeight());
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewAlpha(textView, textAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;

                if (expandStateListener != null) {
                    // Passes !expanded, because expanded true is the cut-down state.
                    expandStateListener.onExpandStateChanged(textView, !expanded);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, touches are taken by this layout and never reach the children.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // needsMeasure is set by setText
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Cleared first so the later measure passes in this call do not redo this work.
        needsMeasure = false;

        // reset ExpandableTextView to it's default state i.e.
        // TextView is shown, ImageButton is GONE and
        // TextView has no maxLines restriction
        expandButton.setVisibility(GONE);
        // Measures without a line limit first to learn the true line count.
        textView.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (textView.getLineCount() <= collapsedLines) {
            // There are not enough lines to be collapsed
            return;
        }

        // Full text height is taken before any line limit is applied.
        fullTextHeight = getTextFullHeight(textView);

        if (expanded) {
            // shrink to collapsedLines
            textView.setMaxLines(collapsedLines);
        }

        expandButton.setVisibility(VISIBLE);

        // re-perform measurements
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (expanded) {
            // record the offset of the TextView once it has been laid out
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textBottomOffset = getHeight() - textView.getHeight();
                }
            });
            // The measured height with the line limit is the target for the next collapse.
            expandedHeight = getMeasuredHeight();
        }
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    /**
     * Listener for toggle events to detect when an {@link ExpandableTextView}
     * has been toggled between an expanded and condensed state.
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when an {@link ExpandableTextView} has toggled its expanded state.
         *
         * @param textView The TextView whose expanded state has changed.
         * @param isExpanded True if the TextView has been expanded,
         *                   or False if it has been condensed.
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * Animation class for expanding/condensing the ExpandableTextView.
     */
    class ExpandAnimation extends Animation {
        private final View view;
        private final int startHeight;
        private final int endHeight;

        public ExpandAnimation(View v, int startHeight, int endHeight) {
            this.view = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;

            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear step between heights, e.g. 200 to 400 at t=0.25 gives 250.
            final int newHeight = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            // Space under the text is subtracted so the text's max height follows the outer
            // height.
            textView.setMaxHeight(newHeight - textBottomOffset);
            // The fade-in is skipped when alpha already starts at 1.
            if (Float.compare(textAlpha, 1.0f) != 0) {
                ExpandableTextView.setViewAlpha(textView, textAlpha + interpolatedTime * (1.0f - textAlpha));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Convenience method to set the alpha value of a {@link View} with
     * Honeycomb compatibility.
     *
     * @param view The View whose alpha value should be changed.
     * @param alpha The new alpha value to apply to the view.
     */
    @TargetApi(11)
    private static void setViewAlpha(@NonNull View view, float alpha) {
        // On Honeycomb and above, Views have setAlpha.
        // For lower versions we create a cheap alpha animation. This has
        // its downsides - notably Views do not respond to onClick events
        // when they are hidden.
        if (canUseAlpha()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }


    /**
     * Indicates whether it is possible to use alpha animations.
     * This is possible on Honeycomb and above. For lower versions,
     * alpha animations must be performed using a custom
     * {@link Animation}.
     *
     * @return True if alpha Animations are allowed, False if not.
     */
    private static boolean canUseAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Returns the full height of the text including the compound paddings.
     */
    private static int getTextFullHeight(@NonNull TextView textView) {
        // The top of the line after the last one gives the total height of all lines.
        return textView.getLayout().getLineTop(textView.getLineCount()) +
                (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * Sets the text, sets needsMeasure to true to indicate we need to do additional work
     * in onMeasure, and hides this view when the text is empty.
     *
     * @param text Text to be displayed.
     */
    public void setText(@Nullable CharSequence text) {
        needsMeasure = true;
        textView.setText(text);
        // Empty or null text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Nullable
    public CharSequence getText() {
        // Returns an empty string before the views are inflated.
        return textView == null ? "" : textView.getText();
    }

    /**
     * Initializes all of the views.
     */
    private void initViews() {
        // The layout must contain expandable_text and expand_collapse, or later calls throw.
        textView = findViewById(R.id.expandable_text);
        textView.setOnClickListener(this);

        expandButton = findViewById(R.id.expand_collapse);
        expandButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        expandButton.setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
