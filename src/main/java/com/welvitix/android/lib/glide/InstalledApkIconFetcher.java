/*
 * Glide fetcher that reads the icon of an installed app, named by its package, as a Bitmap.
 * loadData looks the icon up through the PackageManager on the calling thread. It then reports
 * either the bitmap or a failure to Glide's callback, and marks the data as local.
 */
package com.welvitix.android.lib.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.welvitix.android.lib.util.AppContextProvider;

/**
 * @Description: 获取已安装Apk Icon
 */
public class InstalledApkIconFetcher implements DataFetcher<Bitmap> {
    private InstalledApkModelLoader.InstalledApkModel model;

    public InstalledApkIconFetcher(InstalledApkModelLoader.InstalledApkModel model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        // Uses the app-wide context, so the fetcher needs no context of its own.
        Bitmap bitmap = loadIcon(AppContextProvider.getContext(), model.getPackageName());
        // Null means the package was not found, since loadIcon catches only that case.
        if (bitmap == null) {
            callback.onLoadFailed(new Exception("Installed apk icon load fail"));
        } else {
            callback.onDataReady(bitmap);
        }
    }

    /**
     * Nothing to clean up or cancel, since the load finishes within loadData().
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    // 根据包名得到应用包信息
    public Bitmap loadIcon(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();
        Bitmap bitmap = null;
        try {
            // Throws NameNotFoundException when no installed app has this package name.
            Drawable drawable = pm.getApplicationIcon(appPackage);
            // Non-bitmap icons such as adaptive icons are drawn onto a new bitmap.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // A drawable with no intrinsic size reports -1, and createBitmap throws for a size
                // below 1, so each side is forced to at least 1. For example, -1 by 48 gives a 1
                // by 48 bitmap.
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                        Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
