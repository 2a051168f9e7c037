package com.welvitix.android.lib.glide;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.bumptech.glide.c.a.b_2;
import com.bumptech.glide.i;

/**
 * Builds a video thumbnail from a local file path at mini size.
 */
public class LocalMediaThumbnailFetcher implements b_2<Bitmap> {
    private LocalMediaModelLoader.LocalMediaModel model;

    public LocalMediaThumbnailFetcher(LocalMediaModelLoader.LocalMediaModel model) {
        this.model = model;
    }

    @Override
    public void a(@NonNull i priority,@NonNull a_2<? super Bitmap> callback) {
        // Decoding is synchronous; a non-video or unreadable file gives null and is reported as a
        // failure.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(model.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            callback.a(new Exception("This local media don't have thumbnail"));
        } else {
            callback.a(bitmap);
        }
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @NonNull
    @Override
    public Class<Bitmap> c() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public com.bumptech.glide.c.a_2 d() {
        // LOCAL tells Glide the data came from the device, not the network.
        return com.bumptech.glide.c.a_2.LOCAL;
    }
}
