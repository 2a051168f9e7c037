package com.welvitix.android.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

/**
 * App-wide module that adjusts Glide's registry at setup.
 */
public class GlideConfigModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Default components are kept; only the URL loader is replaced below.
        super.registerComponents(context, glide, registry);

        // 若用OkHttp3，则替换原先注册的加载库
        registry.replace(GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory());

        // Icons of installed apps, icons of apk files and thumbnails of local videos.
        registry.append(InstalledApkModelLoader.InstalledApkModel.class, Bitmap.class,
                new InstalledApkModelLoader.InstalledApkModelLoaderFactory());
        registry.append(ApkModelLoader.ApkModel.class, Bitmap.class,
                new ApkModelLoader.ApkModelLoaderFactory());
        registry.append(LocalMediaModelLoader.LocalMediaModel.class, Bitmap.class,
                new LocalMediaModelLoader.LocalMediaModelLoaderFactory());
    }
}
