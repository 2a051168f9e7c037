/*
 * Posts an empty instance of this class on the default EventBus, so every subscriber to this type
 * hears of each reload.
 */
package com.welvitix.android.common.notify;

import org.greenrobot.eventbus.EventBus;

/**
 * Announced on the event bus whenever the installed-app list has been loaded again.
 */
public class AppListNotifier {

    public static void notifyRefreshed() {
        EventBus.getDefault().post(new AppListNotifier());
    }
}
