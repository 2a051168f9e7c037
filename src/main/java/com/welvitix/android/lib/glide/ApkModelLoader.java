/*
 * Lets Glide turn an ApkModel, which holds the file path of an APK, into a Bitmap of that APK's
 * icon. The factory gives Glide a loader, and the loader pairs a cache key made from the model
 * with a LocalApkIconFetcher that reads the icon. ApkModel's equals, hashCode and toString all
 * rest on the path, so two models with the same path share one key.
 */
package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

public class ApkModelLoader implements ModelLoader<ApkModelLoader.ApkModel, Bitmap> {

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull ApkModel model, int width, int height, @NonNull Options options) {
        // Width, height and options are not used; the key is the model itself, so its equals and
        // hashCode decide cache hits.
        return new LoadData<>( new com.bumptech.glide.signature.ObjectKey(model), new LocalApkIconFetcher(model));
    }

    @Override
    public boolean handles(@NonNull ApkModel model) {
        return true;
    }

    public static class ApkModelLoaderFactory implements ModelLoaderFactory<ApkModel, Bitmap> {
        @NonNull
        @Override
        public ModelLoader<ApkModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new ApkModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class ApkModel {

        String path;

        public String getPath() {
            return path;
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ApkModel) {
                return path.equals(((ApkModel) obj).path);
            }
            // This is reached only for objects that are not ApkModels, where Object's identity
            // test always gives false.
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "apkpath@" + path;
        }
    }
}
