/*
 * A TextView that applies one of two bundled fonts, picked by the first attribute of the
 * FontTextView styleable: 0 gives heavy and 1 gives regular.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;

import com.welvitix.R;
import com.welvitix.android.lib.widget.VectorCompatTextView;

public class FontTextView extends VectorCompatTextView {

    private Typeface typeface;
    /**
     * 0 : heavy
     * 1 : regular
     */
    private int fontType;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(context, attrs, defStyle);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs, int defstyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defstyle, 0);

        // Index 0 is the styleable's first attribute; when it is missing the value is 1, so
        // regular is the default.
        fontType = typedArray.getInt(0, 1);
        if (fontType == 0) {
            typeface = ResourcesCompat.getFont(getContext(), R.font.heavy);
        } else if (fontType == 1) {
            typeface = ResourcesCompat.getFont(getContext(), R.font.regular);
        }

        // The TypedArray is recycled once its value has been read; it is not used after this.
        typedArray.recycle();

        // Any fontType other than 0 or 1 leaves typeface null, so the inherited typeface stays.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
