package com.welvitix.android.lib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.f.g;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * Request manager handing out GlideRequest builders instead of the plain library type.
 */
public class GlideRequests extends l {
    public GlideRequests(Glide glide, com.bumptech.glide.manager.h connectivityMonitor, com.bumptech.glide.manager.m requestTracker, Context context) {
        super(glide, connectivityMonitor, requestTracker, context);
    }

    // Library entry points forwarding to the typed variants below
    @Override
    @CheckResult
    public k a(Class resourceClass) {
        return as(resourceClass);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes the manager's own glide and context fields so the new request is tied to this
        // manager.
        return new GlideRequest<ResourceType>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    public k f() {
        return asBitmap();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The casts below rely on the base factories building requests through as(), which returns
        // GlideRequest.
        return (GlideRequest<Bitmap>) super.f();
    }

    @Override
    @CheckResult
    public k g() {
        return asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.g();
    }

    @Override
    @CheckResult
    public k a(@Nullable Object model) {
        return load(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.a(model);
    }

    @Override
    @CheckResult
    public k h() {
        return asFile();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.h();
    }

    @Override
    @CheckResult
    public k b(@Nullable Object model) {
        return downloadOnly(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly(@Nullable Object model) {
        // Download-only requests resolve to a File in the cache rather than a decoded image.
        return (GlideRequest<File>) super.b(model);
    }

    // Make sure the stored options are always GlideOptions
    @Override
    protected void a(@NonNull g options) {
        // Options not already of type GlideOptions are wrapped in a new GlideOptions before
        // storage, so later code can treat the stored options as that type.
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            super.a(new GlideOptions().b(options));
        }
    }
}
