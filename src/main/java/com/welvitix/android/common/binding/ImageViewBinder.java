/*
 * Loads images into an ImageView through GlideImageLoader. The request is chosen by the bound
 * value's type, and each one gets a shared RequestOptions that transform, transforms, placeholder
 * and setOptions build up. Options are read when a value is set, so they must be configured before
 * the load they should affect.
 */
package com.welvitix.android.common.binding;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.module.community.pojo.LocalMediaInfo;

import java.io.File;

public class ImageViewBinder extends ViewBinder<ImageView,Object> {

    private RequestOptions options;

    public ImageViewBinder(ImageView view) {
        super(view);

        setSetter((value -> {
            // Options are created lazily, so a binder with nothing configured, or one after
            // setOptions(null), still loads with default options.
            if (options == null)
                options = new RequestOptions();

            if (value instanceof InstallAPKInfo) {
                GlideImageLoader.getInstance().requestInstalledApk(view, (InstallAPKInfo) value)
                        .apply(options)
                        .into(view);
            } else if(value instanceof LocalMediaInfo) {
                // A LocalMediaInfo of type 1 goes through the local-media request. Any other type
                // is loaded as a plain file from its path.
                if (((LocalMediaInfo) value).type == 1)
                    GlideImageLoader.getInstance().requestLocalMedia(view, (LocalMediaInfo) value)
                            .apply(options)
                            .into(view);
                else
                    GlideImageLoader.getInstance().requestFile(view, new File(((LocalMediaInfo) value).path))
                            .apply(options)
                            .into(view);
            } else {
                // Any other value, including null, is handed to the generic object request.
                GlideImageLoader.getInstance().requestObject(view, value)
                        .apply(options)
                        .into(view);
            }
        }));
    }

    public void transform(Transformation<Bitmap> transformation) {
        // The first transformation creates the options, and later calls add to them by reassigning
        // the result of transform.
        if (options == null)
            options = RequestOptions.bitmapTransform(transformation);
        else
            options = options.transform(transformation);
    }

    public void transforms(Transformation<Bitmap>... transformations) {
        if (options == null)
            options = new RequestOptions();
        options = options.transforms(transformations);
    }

    public void setOptions(RequestOptions options) {
        this.options = options;
    }

    public void placeholder(@DrawableRes int resId) {
        if (options == null)
            options = RequestOptions.placeholderOf(resId);
        else
            options = options.placeholder(resId);
    }

}
