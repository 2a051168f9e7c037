package com.welvitix.android.lib.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own type of request options, which GlideRequests keeps its options as.
 */
public final class GlideOptions extends RequestOptions {
}
