/*
 * A RequestBuilder subclass whose methods return GlideRequest instead of the base type, so chained
 * calls keep this type. Each override calls the base method and casts the result. The cast holds
 * because the base returns either this builder or a clone of it. The two bridging pairs,
 * transition to transitionOptions and clone to copy, both end in super calls, so neither loops
 * back on itself.
 */
package com.welvitix.android.lib.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package can create one, as GlideRequests.as() does.
     */
    GlideRequest(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Library entry point forwarding to the typed variant below
    @Override
    @CheckResult
    public RequestBuilder transition(@NonNull TransitionOptions transitionOptions) {
        // The library's own entry point routes to the typed variant, so either call path ends in
        // the same base call.
        return transitionOptions(transitionOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transitionOptions(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public RequestBuilder clone() {
        return copy();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> copy() {
        // super.clone() copies the object itself, so the copy's runtime class is GlideRequest and
        // the cast holds.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
