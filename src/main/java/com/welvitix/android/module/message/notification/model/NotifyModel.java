/*
 * Mutable holder that the style renderers fill in and NotifyMgrWrapper reads to build and post one
 * notification.
 */
package com.welvitix.android.module.message.notification.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotifyModel {

    /**
     * Serves both as the posted notification id and, in the renderers, as the PendingIntent
     * request code.
     */
    public int id;

    public CharSequence title;
    public CharSequence summary;
    public CharSequence ticker;

    public Bitmap icon;
    public Bitmap picture;

    public PendingIntent deleteIntent;
    public PendingIntent contentIntent;

    public PendingIntent actionIntent;
    public int actionIcon;

    public boolean autoCancel;
    public int priority;
    /**
     * Copied over the built notification's flags as a whole, not merged with them.
     */
    public int flags;

    public boolean hasPicture() {
        return picture != null;
    }
}
