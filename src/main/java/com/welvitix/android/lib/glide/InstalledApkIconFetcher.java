package com.welvitix.android.lib.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.c.a.b_2;
import com.bumptech.glide.i;
import com.welvitix.android.lib.util.AppContextProvider;

/**
 * @Description: 获取已安装Apk Icon
 */
public class InstalledApkIconFetcher implements b_2<Bitmap> {
    /**
     * Glide fetcher that reads the icon of an installed app by package name.
     */
    private InstalledApkModelLoader.InstalledApkModel model;

    public InstalledApkIconFetcher(InstalledApkModelLoader.InstalledApkModel model) {
        this.model = model;
    }

    @Override
    public void a(@NonNull i priority, @NonNull a_2<? super Bitmap> callback) {
        // Runs synchronously on the calling loader thread; a missing package yields null and is
        // reported as a failure.
        Bitmap bitmap = loadIcon(AppContextProvider.getContext(), model.getPackageName());
        if (bitmap == null) {
            callback.a(new Exception("Installed apk icon load fail"));
        } else {
            callback.a(bitmap);
        }
    }

    /**
     * Nothing to clean up or cancel, since the load finishes within a().
     */
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @NonNull
    @Override
    public Class<Bitmap> c() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.c.a_2 d() {
        // LOCAL source means Glide treats the result as cheap to reload from the device.
        return com.bumptech.glide.c.a_2.LOCAL;
    }

    // 根据包名得到应用包信息
    public Bitmap loadIcon(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();
        Bitmap bitmap = null;
        try {
            Drawable drawable = pm.getApplicationIcon(appPackage);
            // The cast throws ClassCastException for non-bitmap icons such as adaptive icons; only
            // NameNotFoundException is caught here.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
