/*
 * Base class for the lock screen message fragments. onShow reads the message and the recreated
 * flag from the fragment arguments, tells LockScreenMessageManager that the lock screen is showing
 * and which message it displays, and reports a show event. Subclasses call super.onShow first and
 * then use message. close, openDetail and dismissKeyguard all act on the hosting
 * EasyFragmentActivity.
 */
package com.welvitix.android.module.message.lockscreen.view;

import android.view.WindowManager;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.support.db.entity.MessageEntity;

public class LockScreenView<T extends BaseViewModel> extends SimpleBaseView<T> {

    static final String ARG_MESSAGE_ENTITY = "arg_message_entity";

    static final String ARG_IS_RECREATED = "isReCreated";

    protected MessageEntity message;
    private boolean isReCreated;

    @Override
    public void onShow() {
        super.onShow();

        message = getArgumentsSafe().getParcelable(ARG_MESSAGE_ENTITY);
        isReCreated = getArgumentsSafe().getBoolean(ARG_IS_RECREATED);

        LockScreenMessageManager.getInstance().setLockScreenShowing(true);
        LockScreenMessageManager.getInstance().displayMessage(message);

        // A rebuild during the same lock screen showing is counted as show_recreated instead of a
        // second show.
        if (!isReCreated) {
            MessageStatReporter.reportAction("", MessageStatReporter.LABEL_SHOW, MessageStatReporter.REAL_POS_STYLE2, message);
        } else {
            MessageStatReporter.reportAction("", MessageStatReporter.LABEL_SHOW_RECREATED, MessageStatReporter.REAL_POS_STYLE2, message);
        }
    }

    protected void close() {
        getEasyFragmentActivity().finish();
    }

    protected void openDetail() {
        // The keyguard dismissal and the cancelling of this message's notification both come
        // before the jump to the target, and the host is finished last.
        dismissKeyguard();
        // 清除通知栏
        NotificationUtil.getInstance().cancel(message.id);
        MessageDisplay.jumpToTarget(getEasyFragmentActivity(), message);

        close();
    }

    protected void dismissKeyguard() {
        getEasyFragmentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}
