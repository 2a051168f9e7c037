package com.welvitix.android.lib.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.f.f;
import com.bumptech.glide.f.g;
import com.bumptech.glide.k;
import com.bumptech.glide.m;

/**
 * Typed wrapper over the library request builder; each typed method narrows the base call's
 * result, so chained calls keep the GlideRequest type.
 */
public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable {

    GlideRequest(Glide glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Library entry points forwarding to the typed variants below
    @Override
    @CheckResult
    public k a(@Nullable f requestListener) {
        // The library's own entry points route to the typed variants, so either call path ends in
        // the same base call.
        return listener(requestListener);
    }

    @Override
    @CheckResult
    public k a(@NonNull g options) {
        return apply(options);
    }

    @Override
    @CheckResult
    public k a(@NonNull m transitionOptions) {
        return transitionOptions(transitionOptions);
    }

    @Override
    @CheckResult
    public k a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    public k a(@Nullable String model) {
        return load(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull g options) {
        // The cast holds because the base call returns this builder or a copy made by copy(),
        // which yields a GlideRequest.
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transitionOptions(@NonNull m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.a(transitionOptions);
    }

    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable f<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @Override
    @CheckResult
    public k b() {
        // Copies must stay GlideRequest so later typed calls and casts still succeed.
        return copy();
    }

    @NonNull
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Same as copy(); clone is kept here only so callers of Cloneable get a GlideRequest back.
        return copy();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.b();
    }
}
