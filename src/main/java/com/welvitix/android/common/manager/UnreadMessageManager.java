/*
 * A singleton keeps one count, the sum of follow and like unread messages. fetchUnreadMessage asks
 * the server and feeds the answer to setUnreadMessage, which posts EventMarkerFour only when the
 * sum changes; readers then call getUnreadCount.
 */
package com.welvitix.android.common.manager;

import com.welvitix.android.module.community.event.EventMarkerFour;
import com.welvitix.android.module.community.pojo.UnReadMessage;
import com.welvitix.android.support.api.ApiService2;

import io.reactivex.schedulers.Schedulers;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * The unread follow and like messages of the user, as the server last counted them. A change of
 * the count is posted as EventMarkerFour, so the pages showing it redraw.
 */
public class UnreadMessageManager {

    private static UnreadMessageManager instance;

    private int unreadCount;

    public static synchronized UnreadMessageManager getInstance() {
        if (instance == null) {
            instance = new UnreadMessageManager();
        }
        return instance;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadMessage(UnReadMessage message) {
        // A null message counts as 0. Example: 2 follows and 3 likes give 5.
        int count = message == null ? 0 : message.followUnreadCount + message.likeUnreadCount;
        // Setting the same count again posts nothing, so redundant fetches do not redraw the
        // pages.
        if (count != unreadCount) {
            unreadCount = count;
            EventBus.getDefault().post(new EventMarkerFour());
        }
    }

    /**
     * Asks the server for the counts again.
     */
    public void fetchUnreadMessage() {
        // No observeOn is applied, so setUnreadMessage and the posted event run off the main
        // thread. Errors are only logged and leave the count unchanged.
        ApiService2.fetchUnreadMessage().subscribeOn(Schedulers.io())
                .subscribe(this::setUnreadMessage, EasyFragmentLogger::logThrowable);
    }
}
