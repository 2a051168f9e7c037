/*
 * Defines the contract for notification handlers, which are driven either by a broadcast Intent or
 * by a stored MessageEntity. AbstractIntentHandler supplies the app context, dispatch by
 * message.style through the subclass's getStyle, and matching of actions against getActions.
 */
package com.welvitix.android.module.message.notification.handler;

import android.content.Context;
import android.content.Intent;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.style.NotifyStyle;
import com.welvitix.android.support.db.entity.MessageEntity;

public interface IntentHandler {

    void handleIntent(Intent intent);

    void handle(MessageEntity message);

    boolean isSupported(String action);

    String[] getActions();

    abstract class AbstractIntentHandler implements IntentHandler {

        protected Context context;

        protected AbstractIntentHandler() {
            this.context = AppContextProvider.getContext();
        }

        /**
         * When getStyle returns null for an unknown style, the message is only logged and nothing
         * is shown.
         */
        protected void dispatch(MessageEntity message) {
            NotifyStyle styleImpl = getStyle(message.style);
            MessageLogger.verbose("message %s", message);
            if (styleImpl != null) {
                MessageLogger.verbose("styleImpl" + styleImpl.hashCode());
                styleImpl.render(message);
            }
        }

        @Override
        public boolean isSupported(String action) {
            // Uses an exact, case-sensitive equals. A null action array, or a null action, gives
            // false.
            String[] actions = getActions();
            if (actions == null) return false;
            for (String it : actions) {
                if (it.equals(action)) return true;
            }
            return false;
        }

        /**
         * Returns null for any style the subclass does not render.
         */
        protected abstract NotifyStyle getStyle(int style);
    }
}
