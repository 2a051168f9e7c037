package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.c.n;
import com.bumptech.glide.c.c.o;
import com.bumptech.glide.c.c.r;
import com.bumptech.glide.c.k;

/**
 * Loader for APK files; cache keys rest on ApkModel's path.
 */
public class ApkModelLoader implements n<ApkModelLoader.ApkModel, Bitmap> {

    @Nullable
    @Override
    public a_2<Bitmap> a(@NonNull ApkModel model, int width, int height, @NonNull k options) {
        // Every model is accepted; the key wraps the model, so its equals and hashCode decide
        // cache hits.
        return new a_2<>( new com.bumptech.glide.g.b_2(model), new LocalApkIconFetcher(model));
    }

    @Override
    public boolean a(@NonNull ApkModel model) {
        return true;
    }

    public static class ApkModelLoaderFactory implements o<ApkModel, Bitmap> {
        @NonNull
        @Override
        public n<ApkModel, Bitmap> a(r multiFactory) {
            return new ApkModelLoader();
        }

        @Override
        public void a() {
        }
    }

    public static class ApkModel {

        /**
         * No constructor sets this field, so it must be assigned from within the package before
         * use.
         */
        String path;

        public String getPath() {
            return path;
        }

        @Override
        public int hashCode() {
            // Throws if path is null; set the path before the model is used as a key.
            return path.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ApkModel) {
                return path.equals(((ApkModel) obj).path);
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "apkpath@" + path;
        }
    }
}
