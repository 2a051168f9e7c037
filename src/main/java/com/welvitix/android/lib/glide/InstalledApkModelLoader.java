package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.c.n;
import com.bumptech.glide.c.c.o;
import com.bumptech.glide.c.c.r;
import com.bumptech.glide.c.k;

/**
 * @Description: 获取已安装Apk Icon
 */
public class InstalledApkModelLoader implements n<InstalledApkModelLoader.InstalledApkModel, Bitmap> {

    /**
     * Every model is accepted and paired with a key built from the model, so caching depends on
     * its equals and hashCode.
     */
    @Nullable
    @Override
    public a_2<Bitmap> a(@NonNull InstalledApkModel model, int width, int height, @NonNull k options) {
        return new a_2<>(new com.bumptech.glide.g.b_2(model), new InstalledApkIconFetcher(model));
    }

    @Override
    public boolean a(@NonNull InstalledApkModel model) {
        return true;
    }

    public static class InstalledApkModelLoaderFactory implements o<InstalledApkModel, Bitmap> {
        @NonNull
        @Override
        public n<InstalledApkModel, Bitmap> a(r multiFactory) {
            return new InstalledApkModelLoader();

        }

        @Override
        public void a() {
        }
    }

    /**
     * Cache identity is the package name: two models with the same package share cached icons even
     * if the icon has changed.
     */
    public static class InstalledApkModel {
        private String packageName;

        public InstalledApkModel(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        // 使用包名判断是否相等，Key由包名区分
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof InstalledApkModel) {
                // A null package name throws here and in hashCode; callers must supply one.
                return packageName.equals(((InstalledApkModel) obj).packageName);
            }
            return super.equals(obj);
        }

        // Key由包名区分
        @Override
        public int hashCode() {
            return packageName.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            // Readable form used for logs and key descriptions.
            return "packagename@" + packageName;
        }
    }
}
