/*
 * Glide fetcher that reads the icon out of an APK file on disk, found through the ApkModel's path,
 * without installing it. loadData calls loadApkIcon on the calling thread. It then passes the
 * bitmap or a failure to Glide's callback and marks the data as local.
 */
package com.welvitix.android.lib.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.welvitix.android.lib.util.AppContextProvider;

import java.io.File;

// 从Apk文件中获取图标，路径格式为 /sdcard/xxx.apk
public class LocalApkIconFetcher implements DataFetcher<Bitmap> {
    private ApkModelLoader.ApkModel model;

    public LocalApkIconFetcher(ApkModelLoader.ApkModel model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        Bitmap bitmap = loadApkIcon(AppContextProvider.getContext(), model.getPath());
        if (bitmap == null) {
            callback.onLoadFailed(new Exception("local apk icon load fail"));
        } else {
            callback.onDataReady(bitmap);
        }
    }

    /**
     * There is nothing to release or stop, because all the work is done synchronously inside
     * loadData.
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

    // 根据apk path得到应用包信息
    public Bitmap loadApkIcon(Context context, String path) {
        // The path must not be null, because the File constructor throws for null before exists()
        // is ever checked.
        File apk = new File(path);
        Bitmap bitmap = null;
        // A missing file gives null, which loadData() reports as a load failure.
        if (apk.exists()) {
            try {
                // 获取apk包的信息
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo parses the file itself and returns null for a file that is
                // not a readable package, which leaves bitmap null.
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Both source paths are pointed at the archive, so loadIcon reads the icon
                    // from this file's resources.
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                    }
                    Drawable drawable = appInfo.loadIcon(context.getPackageManager());
                    // Unlike the installed-app fetcher, any exception here is caught and gives null.
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    } else if (drawable != null) {
                        // Each side is at least 1, because a drawable with no intrinsic size
                        // reports -1 and createBitmap rejects sizes below 1.
                        bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null result covers a missing file, an archive that cannot be parsed and any caught
        // exception.
        return bitmap;
    }
}
