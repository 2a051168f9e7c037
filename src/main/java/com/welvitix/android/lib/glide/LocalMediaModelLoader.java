package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.c.n;
import com.bumptech.glide.c.c.o;
import com.bumptech.glide.c.c.r;
import com.bumptech.glide.c.k;

/**
 * Loader for local media paths; every model is accepted.
 */
public class LocalMediaModelLoader implements n<LocalMediaModelLoader.LocalMediaModel, Bitmap> {
    @Nullable
    @Override
    public a_2<Bitmap> a(@NonNull LocalMediaModel model, int width, int height, @NonNull k options) {
        // Key equality follows LocalMediaModel, so one path maps to one cached thumbnail.
        return new a_2<>(new com.bumptech.glide.g.b_2(model), new LocalMediaThumbnailFetcher(model));
    }

    @Override
    public boolean a(@NonNull LocalMediaModel model) {
        return true;
    }

    public static class LocalMediaModelLoaderFactory implements o<LocalMediaModel, Bitmap> {

        @NonNull
        @Override
        public n<LocalMediaModel, Bitmap> a(@NonNull r factories) {
            return new LocalMediaModelLoader();
        }

        @Override
        public void a() {

        }
    }

    public static class LocalMediaModel {
        private String path;

        public LocalMediaModel(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class match, so subclasses never equal this model.
            if (o == null || getClass() != o.getClass()) return false;

            LocalMediaModel that = (LocalMediaModel) o;

            // Null paths are allowed and equal each other, hashing to 0.
            return path != null ? path.equals(that.path) : that.path == null;
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }
}
