/*
 * Glide's app-wide setup hook. After the base registration runs, it swaps the loader that fetches
 * GlideUrl models as InputStreams for the OkHttp3 integration's loader, so network image requests
 * go through OkHttp.
 */
package com.welvitix.android.lib.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

public class GlideConfigModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // 若用OkHttp3，则替换原先注册的加载库
        registry.replace(GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory());
    }
}
