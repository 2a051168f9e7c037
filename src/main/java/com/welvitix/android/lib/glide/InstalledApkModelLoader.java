/*
 * Lets Glide load the icon of an installed app from an InstalledApkModel that holds its package
 * name. buildLoadData keys the load on the model and hands the fetching to
 * InstalledApkIconFetcher. Since the model's equals and hashCode use only the package name, loads
 * for the same package share one key.
 */
package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

/**
 * @Description: 获取已安装Apk Icon
 */
public class InstalledApkModelLoader implements ModelLoader<InstalledApkModelLoader.InstalledApkModel, Bitmap> {

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull InstalledApkModel model, int width, int height, @NonNull Options options) {
        // Width, height and options are not used; the fetcher always returns the full icon.
        return new LoadData<>(new com.bumptech.glide.signature.ObjectKey(model), new InstalledApkIconFetcher(model));
    }

    @Override
    public boolean handles(@NonNull InstalledApkModel model) {
        // Accepts any model, including one whose package is not installed; that case fails later,
        // in the fetcher.
        return true;
    }

    public static class InstalledApkModelLoaderFactory implements ModelLoaderFactory<InstalledApkModel, Bitmap> {
        @NonNull
        @Override
        public ModelLoader<InstalledApkModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new InstalledApkModelLoader();

        }

        @Override
        public void teardown() {
        }
    }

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
                return packageName.equals(((InstalledApkModel) obj).packageName);
            }
            // Any other type falls through to Object's identity check, which is false here.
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
            // ObjectKey feeds this text into the disk cache key, so it must stay distinct for each
            // package.
            return "packagename@" + packageName;
        }
    }
}
