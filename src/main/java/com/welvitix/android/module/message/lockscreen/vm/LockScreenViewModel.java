/*
 * View model that publishes a message's icon, title and summary under three binding keys, so views
 * bound to those keys display that message.
 */
package com.welvitix.android.module.message.lockscreen.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.support.db.entity.MessageEntity;

public class LockScreenViewModel extends BaseViewModel {

    public static final String VIEW_CONTENT = "view_content";
    public static final String VIEW_ICON = "view_icon";
    public static final String VIEW_TITLE = "view_title";

    /**
     * messageEntity and its extraData must be non-null; each call replaces all three bound values.
     */
    public void updateMessageUI(MessageEntity messageEntity) {

        setBindingValue(VIEW_ICON, messageEntity.extraData.icon);
        setBindingValue(VIEW_TITLE, messageEntity.title);
        setBindingValue(VIEW_CONTENT, messageEntity.summary);

    }
}
