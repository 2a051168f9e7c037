/*
 * Named video sizes, each holding a landscape width and height in pixels; RESOLUTION_720P, for
 * example, is 1280 by 720.
 */
package com.welvitix.android.support.record.video;

public enum Resolution {

    RESOLUTION_240P(426, 240),
    RESOLUTION_360P(640, 360),
    RESOLUTION_480P(854, 480),
    RESOLUTION_540P(960, 540),
    RESOLUTION_720P(1280, 720),
    RESOLUTION_1080P(1920, 1080);

    public int height;
    public int width;

    Resolution(int width, int height) {
        this.height = height;
        this.width = width;
    }
}
