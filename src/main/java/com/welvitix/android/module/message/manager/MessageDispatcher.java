/*
 * Contract for a manager of one message position: takes single messages, loads stored ones and
 * processes them all.
 */
package com.welvitix.android.module.message.manager;

import com.welvitix.android.support.db.entity.MessageEntity;

public interface MessageDispatcher {

    void dispatchMessage(final MessageEntity message);

    String getPosition();

    void loadMessages();
    void processAll();

}
