/*
 * Glide fetcher that builds a thumbnail from a local video file on the calling thread. It passes
 * the thumbnail, or a failure, to Glide's callback.
 */
package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public class LocalMediaThumbnailFetcher implements DataFetcher<Bitmap> {
    private LocalMediaModelLoader.LocalMediaModel model;

    public LocalMediaThumbnailFetcher(LocalMediaModelLoader.LocalMediaModel model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority,@NonNull DataCallback<? super Bitmap> callback) {
        // MINI_KIND asks for the larger of the standard thumbnail kinds rather than MICRO_KIND.
        // Null comes back when no frame can be taken, such as for a file that is not a video, and
        // is reported below as a failure.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(model.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            callback.onLoadFailed(new Exception("This local media don't have thumbnail"));
        } else {
            callback.onDataReady(bitmap);
        }
    }

    /**
     * No resources are held after loadData returns, so there is nothing to free or cancel.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
