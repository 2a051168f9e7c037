/*
 * A TextureView that measures itself to keep the video's aspect ratio within the parent's measure
 * specs. When it is turned 90 or 270 degrees, it swaps the width and height specs so the rotated
 * content fits the available space. setVideoSize and setRotation request a new layout only when
 * their value actually changes, and the new layout re-runs this measurement.
 */
package com.welvitix.android.module.videoplayer;

import android.content.Context;
import android.view.TextureView;

public class VideoTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * Layout is requested when either width or height differs from the stored size.
     */
    public void setVideoSize(int width, int height) {
        if(this.videoWidth != width || this.videoHeight != height) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.requestLayout();
        }
    }

    public void setRotation(float newRotation) {
        if(newRotation != this.getRotation()) {
            super.setRotation(newRotation);
            // Layout is requested because a rotation change can swap which spec limits width and
            // height in onMeasure.
            this.requestLayout();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = this.getRotation();
        // Swap the specs when the view is rotated sideways
        if(rotation == 90.0F || rotation == 270.0F) {
            int size = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = size;
        }

        // These defaults are used as-is until both video dimensions are positive.
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if(this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // Both dimensions are exact: fit the video inside the box by comparing aspect ratios
            // through cross-multiplication, which avoids division.
            if(widthSpecMode == 1073741824 && heightSpecMode == 1073741824) {
                if(this.videoWidth * heightSpecSize < this.videoHeight * widthSpecSize) {
                    // Video is narrower than the box: for example, 720x1280 in a 1000x1000 box
                    // gives width 720*1000/1280 = 562 and height 1000.
                    width = this.videoWidth * heightSpecSize / this.videoHeight;
                    height = heightSpecSize;
                } else if(this.videoWidth * heightSpecSize > this.videoHeight * widthSpecSize) {
                    // Video is wider than the box: for example, 1920x1080 in a 1000x1000 box gives
                    // height 1080*1000/1920 = 562 and width 1000.
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                    width = widthSpecSize;
                } else {
                    width = widthSpecSize;
                    height = heightSpecSize;
                }
            } else if(widthSpecMode == 1073741824) {
                // Only width is exact: height follows the ratio, and if an at-most height limit is
                // exceeded, height is capped and width recomputed from it.
                width = widthSpecSize;
                height = this.videoHeight * widthSpecSize / this.videoWidth;
                if(heightSpecMode == -2147483648 && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = this.videoWidth * heightSpecSize / this.videoHeight;
                }
            } else if(heightSpecMode == 1073741824) {
                // Only height is exact, mirroring the branch above with the roles of width and
                // height swapped.
                height = heightSpecSize;
                width = this.videoWidth * heightSpecSize / this.videoHeight;
                if(widthSpecMode == -2147483648 && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                }
            } else {
                // Neither is exact: start from the video's own size, then shrink to an at-most
                // height limit and then an at-most width limit. The second check uses the width
                // already adjusted by the first.
                width = this.videoWidth;
                height = this.videoHeight;
                if(heightSpecMode == -2147483648 && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = this.videoWidth * heightSpecSize / this.videoHeight;
                }

                if(widthSpecMode == -2147483648 && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                }
            }
        }

        // With rotation, these values were computed against the swapped specs, so after turning
        // they fit the parent's original width and height.
        this.setMeasuredDimension(width, height);
    }
}
