/*
 * Glide bitmap transformation that scales a source bitmap uniformly until it covers the width and
 * height given to the constructor, then draws it at the origin of a pooled output bitmap, so
 * anything past the right or bottom edge is cut off. The scale comes from the constructor fields,
 * while the output bitmap's size comes from the outWidth and outHeight that Glide passes to
 * transform.
 */
package com.welvitix.android.lib.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that scales the bitmap to cover the configured size and keeps its top-left part.
 */
public class TopCropTransformation extends BitmapTransformation {

    /**
     * Identifier bytes fed into the disk cache key so that cached results of this transformation
     * stay apart from those of other transformations.
     */
    private static final byte[] ID_BYTES = "com.welvitix.android.lib.glide.transformation.TopCrop".getBytes(CHARSET);

    private int width;
    private int height;

    public TopCropTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool,
                               @NonNull Bitmap toTransform,
                               int outWidth,
                               int outHeight) {
        // When the source is already the requested size, it is returned untouched and no scaling
        // to the configured size happens.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        Matrix m = new Matrix();
        float scale;

        int toTransformWidth = toTransform.getWidth();
        int toTransformHeight = toTransform.getHeight();

        // Compares aspect ratios by cross-multiplying instead of dividing. If the target is
        // relatively taller than the source, the scale comes from the height, otherwise from the
        // width, so both scaled sides reach at least the target. Example: a 50x50 target and a
        // 200x100 source give 10000 > 5000, so the scale is 0.5 and the 100x50 result keeps its
        // left 50x50.
        if (height * toTransformWidth > width * toTransformHeight) {
            scale = (float) height / (float) toTransformHeight;
        } else {
            scale = (float) width / (float) toTransformWidth;
        }

        // The matrix holds only a scale and no translation, so the image stays anchored at (0,0)
        // and the crop keeps the top-left part.
        m.setScale(scale, scale);

        // Reuses a bitmap from Glide's pool when one fits; a source with no config falls back to
        // ARGB_8888.
        Bitmap result = pool.get(
                outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);

        toTransform.setHasAlpha(toTransform.hasAlpha());

        Canvas canvas = new Canvas(result);

        // bitmap filtering and dither
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(toTransform, m, paint);

        // Detaches the pooled bitmap from the canvas before it is handed back.
        canvas.setBitmap(null);

        return result;
    }

    @Override public boolean equals(Object o) {
        return o instanceof TopCropTransformation;
    }

    @Override public int hashCode() {
        return "com.welvitix.android.lib.glide.transformation.TopCrop".hashCode();
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
