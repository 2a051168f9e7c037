/*
 * Static helpers with no state. Resources give their bitmap or are drawn into a new one, files are
 * decoded subsampled to about a requested size, and a bitmap is written as PNG.
 */
package com.welvitix.android.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps from resources and files, and back to files.
 */
public class BitmapLoader {

    /**
     * Any drawable resource; one that is not a bitmap is drawn at its intrinsic size. Null when
     * the drawable has no size.
     */
    public static Bitmap loadBitmap(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy, so recycling it also breaks the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the alpha of vector or shape drawables.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas, or draw() paints nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the file subsampled by a power of two, so that the result is not much larger than
     * reqWidth by reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap load(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated. For an unreadable file they stay negative, so the loop below does not run and
        // the second decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles while halving again still meets both sizes. Example: 4000x3000 for 1000x750
        // gives sampleSize 2, then 4 (1000x750 still fits), then stops at 8 (500x375): the result
        // decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Writes the bitmap as PNG, creating the parent directory; the bitmap is recycled afterwards
     * when asked. False when the file could not be written.
     */
    public static boolean saveToFile(Bitmap bitmap, File file, boolean recycle) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean saved = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect; compress returns false when it
            // cannot write.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            // Recycling is in the finally block, so it also happens when writing failed; the
            // caller must not use the bitmap after passing true.
            if (recycle) {
                bitmap.recycle();
            }
        }
        return saved;
    }
}
