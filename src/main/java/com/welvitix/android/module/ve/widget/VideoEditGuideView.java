/*
 * Guide mask that paints full-width filled bands stacked from the top using fixed dp segment
 * heights, leaving gaps over the areas a guide step points at. setStep picks the layout (1, 2 or
 * 3; any other value draws nothing). onDraw paints the layout and rebuilds rectBounds from the
 * painted bands, and onTouchEvent uses those bands to decide whether to consume a touch. A touch
 * that lands in a gap returns false, so it reaches the views underneath.
 */
package com.welvitix.android.module.ve.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Desc：自定义蒙层
 */

public class VideoEditGuideView extends View {

    /**
     * These sizes are computed once, when the class is initialized, from the screen width and the
     * app context; onDraw stacks them as band heights.
     */
    public static final int screenWidth = ScreenUtil.getScreenWidth();

    public static final int segmentOneHeight = ScreenUtil.dpToPx(AppContextProvider.getContext(), 74f);

    public static final int segmentTwoHeight = ScreenUtil.dpToPx(AppContextProvider.getContext(), 205.5f);

    public static final int segmentThreeHeight = ScreenUtil.dpToPx(AppContextProvider.getContext(), 56f);

    public static final int segmentFourHeight = ScreenUtil.dpToPx(AppContextProvider.getContext(), 122f);

    public static final int segmentFiveHeight = ScreenUtil.dpToPx(AppContextProvider.getContext(), 80f);

    /**
     * Sum of segments one to four; heightBCD and heightBCDTotal both hold the sum of segments one
     * to three.
     */
    public static final int heightBCDE = segmentOneHeight + segmentTwoHeight + segmentThreeHeight + segmentFourHeight;

    public static final int heightBCD = segmentOneHeight + segmentTwoHeight + segmentThreeHeight;

    public static final int heightBCDTotal = segmentOneHeight + segmentTwoHeight + segmentThreeHeight;

    public VideoEditGuideView(Context context) {
        super(context);
        initPaints();
    }

    public VideoEditGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoEditGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoEditGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }



    /**
     * Selects which mask layout onDraw paints; 0, the initial value, and any value other than 1, 2
     * or 3 paint nothing.
     */
    private int step = 0;

    private Paint fillPaint = new Paint();

    private Paint transparentPaint = new Paint();

    /**
     * Bands painted by the last onDraw, in view coordinates; containsTouch tests touches against
     * them, so the list stays empty until the view is drawn with step 1, 2 or 3.
     */
    List<RectF> rectBounds = new ArrayList<>();



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Step 1 paints segments one, three and five plus everything below five, leaving gaps over
        // segments two and four; in dp, band C runs from 279.5 to 335.5 and band E from 457.5 to
        // 537.5.
        if (1 == step) {
            int top = 0, bottom = top + segmentOneHeight;
            RectF rectA = new RectF(0, top, screenWidth, bottom);
            canvas.drawRect(rectA, fillPaint);

            // Both top and bottom skip segment two before band C is built, which is what leaves
            // that gap.
            top = bottom;
            bottom = top + segmentTwoHeight;
            top = top + segmentTwoHeight;
            bottom = bottom + segmentThreeHeight;
            RectF rectC = new RectF(0, top, screenWidth, bottom);
            canvas.drawRect(rectC, fillPaint);

            top = top + segmentThreeHeight;
            bottom = bottom + segmentFourHeight;
            top = top + segmentFourHeight;
            bottom = bottom + segmentFiveHeight;
            RectF rectE = new RectF(0, top, screenWidth, bottom);
            canvas.drawRect(rectE, fillPaint);

            top = top + segmentFiveHeight;
            // The last band reaches the screen height rather than the view height.
            bottom = ScreenUtil.getScreenHeight();
            RectF rectBottom = new RectF(0, top, screenWidth, bottom);
            canvas.drawRect(rectBottom, fillPaint);
            // Rebuilt on each draw, so hit-testing matches the bands last painted for steps 1 to
            // 3.
            rectBounds.clear();
            rectBounds.add(rectA);
            rectBounds.add(rectC);
            rectBounds.add(rectE);
            rectBounds.add(rectBottom);
        } else if (2 == step) {
            int nTop = 0, nBottom = nTop + segmentOneHeight;
            RectF rectA = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectA, fillPaint);
            EasyFragmentLogger.debug("rectF top = %f bottom = %f", rectA.top, rectA.bottom);

            nTop = nBottom;
            nBottom = nTop + segmentTwoHeight;
            nTop = nTop + segmentTwoHeight;
            nBottom = nBottom + segmentThreeHeight;
            RectF rectC = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectC, fillPaint);
            EasyFragmentLogger.debug("rectF3 top = %f bottom = %f", rectC.top, rectC.bottom);

            nTop = nTop + segmentThreeHeight;
            nBottom = nBottom + segmentFourHeight;

            RectF rectD = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectD, fillPaint);
            EasyFragmentLogger.debug("rectF4 top = %f bottom = %f", rectD.top, rectD.bottom);

            // Both ends skip segment five before the bottom band is built.
            nTop = nTop + segmentFourHeight;
            nBottom = nBottom + segmentFiveHeight;
            nTop = nTop + segmentFiveHeight;
            nBottom = ScreenUtil.getScreenHeight();
            RectF rectF = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectF, fillPaint);
            EasyFragmentLogger.debug("rectF6 top = %f bottom = %f", rectF.top, rectF.bottom);
            rectBounds.clear();
            rectBounds.add(rectA);
            rectBounds.add(rectC);
            rectBounds.add(rectD);
            rectBounds.add(rectF);
        } else if (3 == step) {
            int nTop = 0, nBottom = nTop + segmentOneHeight;
            RectF rectA = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectA, fillPaint);
            EasyFragmentLogger.debug("rectF top = %f bottom = %f", rectA.top, rectA.bottom);

            nTop = nBottom;
            nBottom = nTop + segmentTwoHeight;
            nTop = nTop + segmentTwoHeight;
            nBottom = nBottom + segmentThreeHeight;
            nTop = nTop + segmentThreeHeight;
            nBottom = nBottom + segmentFourHeight;

            RectF rectD = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectD, fillPaint);
            EasyFragmentLogger.debug("rectF4 top = %f bottom = %f", rectD.top, rectD.bottom);

            nTop = nTop + segmentFourHeight;
            nBottom = nBottom + segmentFiveHeight;

            RectF rectE = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectE, fillPaint);
            EasyFragmentLogger.debug("rectF5 top = %f bottom = %f", rectE.top, rectE.bottom);

            nTop = nTop + segmentFiveHeight;
            nBottom = ScreenUtil.getScreenHeight();
            RectF rectF = new RectF(0, nTop, screenWidth, nBottom);
            canvas.drawRect(rectF, fillPaint);
            EasyFragmentLogger.debug("rectF6 top = %f bottom = %f", rectF.top, rectF.bottom);
            rectBounds.clear();
            rectBounds.add(rectA);
            rectBounds.add(rectD);
            rectBounds.add(rectE);
            rectBounds.add(rectF);
        }
    }

    /**
     * Each constructor calls this, so both paints are ready before the first onDraw; fillPaint
     * fills every band.
     */
    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.color_211E1E90));
        transparentPaint.setStyle(Paint.Style.FILL);
        transparentPaint.setColor(getResources().getColor(R.color.color_00000000));
    }

    /**
     * Consumes only an ACTION_DOWN that lands inside a painted band. A down in a gap returns
     * false, so the touch falls through to the views below and Android sends no further events of
     * that gesture here. Later events of a gesture whose down was consumed still arrive even
     * though they return false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        boolean ret = false;

        if(MotionEvent.ACTION_DOWN == action) {
            ret = containsTouch(x, y);
        }

        EasyFragmentLogger.debug("onTouchEvent--%d x=%f, y=%f ret = %b", action, x, y, ret);

        return ret;
    }
    
    
    /**
     * Returns true as soon as one band contains the point; an empty list, as before the first draw
     * with step 1 to 3, gives false.
     */
    private boolean containsTouch(float x, float y) {
        if (ListUtils.isListNotEmpty(rectBounds)) {
            for (Iterator<RectF> it = rectBounds.iterator(); it.hasNext(); ) {
                RectF rect = it.next();
                EasyFragmentLogger.debug("rectF top = %f bottom = %f", rect.top, rect.bottom);
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only stores the value; drawing and hit-testing change after the next onDraw, which the view
     * system runs after invalidate.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

}
