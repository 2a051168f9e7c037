/*
 * Factory methods that each wrap an ImageView in a new ImageViewBinder preset with a placeholder
 * drawable and, for some, image transformations, giving a consistent look to app icons, avatars,
 * video thumbnails, backgrounds and game icons. Nothing is shared between calls; each returns a
 * fresh binder that the caller can adjust further before loading.
 */
package com.welvitix.android.common.ui;

import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;

public class ImageOptions {

    public static ImageViewBinder appIconOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        // The radius is 5 dp converted to pixels with the application context, so it scales with
        // screen density.
        int r = ScreenUtil.dpToPx(AppContextProvider.getContext(), 5.0F);
        options.transform(new RoundedCorners(r));
        options.placeholder(R.drawable.default_app_icon);
        return options;
    }

    public static ImageViewBinder avatarOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_avatar);
        options.transform(new CircleCrop());
        return options;
    }

    public static ImageViewBinder videoThumbnailOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_video_thumbnail);
        // getDimension already returns pixels for the current density and the cast drops any
        // fraction; CenterCrop is passed ahead of RoundedCorners.
        int corner = (int) AppContextProvider.getContext().getResources().getDimension(R.dimen.video_thumbnail_corner);
        options.transforms(new CenterCrop(), new RoundedCorners(corner));
        return options;
    }

    /**
     * Sets up the same placeholder and transforms as videoThumbnailOptions.
     */
    public static ImageViewBinder videoThumbnailCornerOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_video_thumbnail);
        int corner = (int) AppContextProvider.getContext().getResources().getDimension(R.dimen.video_thumbnail_corner);
        options.transforms(new CenterCrop(), new RoundedCorners(corner));
        return options;
    }

    /**
     * Placeholder only, with no transform; the same holds for videoCoverOptions and
     * hotGameIconOptions.
     */
    public static ImageViewBinder backgroundOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_background);
        return options;
    }

    public static ImageViewBinder videoCoverOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_video_thumbnail);
        return options;
    }

    public static ImageViewBinder videoThumbnailTransformOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.default_video_thumbnail);
        int corner = (int) AppContextProvider.getContext().getResources().getDimension(R.dimen.video_thumbnail_corner);
        // Only RoundedCorners is applied here, with no CenterCrop, unlike videoThumbnailOptions.
        options.transforms(new Transformation[]{new RoundedCorners(corner)});
        return options;
    }

    public static ImageViewBinder hotGameIconOptions(ImageView view) {
        ImageViewBinder options = new ImageViewBinder(view);
        options.placeholder(R.drawable.ic_default_hot_game_icon);
        return options;
    }
}
