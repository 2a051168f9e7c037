/*
 * Lets Glide load a thumbnail for a local media file from a LocalMediaModel that holds its path.
 * buildLoadData keys the load on the model and hands the work to LocalMediaThumbnailFetcher. The
 * model's equals and hashCode use only the path and handle a null path, so models with equal paths
 * share one key.
 */
package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

public class LocalMediaModelLoader implements ModelLoader<LocalMediaModelLoader.LocalMediaModel, Bitmap> {
    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull LocalMediaModel model, int width, int height, @NonNull Options options) {
        return new LoadData<>(new com.bumptech.glide.signature.ObjectKey(model), new LocalMediaThumbnailFetcher(model));
    }

    @Override
    public boolean handles(@NonNull LocalMediaModel model) {
        return true;
    }

    public static class LocalMediaModelLoaderFactory implements ModelLoaderFactory<LocalMediaModel, Bitmap> {

        @NonNull
        @Override
        public ModelLoader<LocalMediaModel, Bitmap> build(@NonNull MultiModelLoaderFactory factories) {
            return new LocalMediaModelLoader();
        }

        @Override
        public void teardown() {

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
            // Comparing getClass means an instance of a subclass never equals a LocalMediaModel,
            // which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) return false;

            LocalMediaModel that = (LocalMediaModel) o;

            return path != null ? path.equals(that.path) : that.path == null;
        }

        @Override
        public int hashCode() {
            // A null path hashes to 0, which matches equals, where two null paths count as equal.
            return path != null ? path.hashCode() : 0;
        }
    }
}
