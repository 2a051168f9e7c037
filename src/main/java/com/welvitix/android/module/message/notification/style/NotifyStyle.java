/*
 * Renders a stored message as a posted notification; there is one implementation per style number.
 */
package com.welvitix.android.module.message.notification.style;

import com.welvitix.android.support.db.entity.MessageEntity;

public interface NotifyStyle {

    void render(MessageEntity message);

}
