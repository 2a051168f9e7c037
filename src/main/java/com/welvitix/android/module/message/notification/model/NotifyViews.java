/*
 * Optional custom layouts; NotifyMgrWrapper applies whichever of the two is non-null.
 */
package com.welvitix.android.module.message.notification.model;

import android.widget.RemoteViews;

public class NotifyViews {

    public RemoteViews contentView;
    public RemoteViews bigContentView;
}
