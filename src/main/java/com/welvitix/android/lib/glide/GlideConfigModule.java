package com.welvitix.android.lib.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.c.c.g;
import com.bumptech.glide.j;

import java.io.InputStream;

/**
 * App-wide module that adjusts Glide's registry at setup.
 */
public class GlideConfigModule extends com.bumptech.glide.d.d_2 {
    @Override
    public void a(@NonNull Context context, @NonNull Glide glide, @NonNull j registry) {
        // Default components are kept; only the URL loader is replaced below.
        super.a(context, glide, registry);

        // 若用OkHttp3，则替换原先注册的加载库
        registry.b(g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2());
    }
}
