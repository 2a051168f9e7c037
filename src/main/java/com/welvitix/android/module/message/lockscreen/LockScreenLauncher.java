/*
 * Entry points for showing a message on the lock screen. One method starts LockScreenActivity with
 * the message as an extra. The other two push the image-style or floating-style fragment into an
 * EasyFragmentActivity that is already running. The key strings used here are the same ones
 * LockScreenView reads back in onShow, so renaming a key here needs the same change there.
 */
package com.welvitix.android.module.message.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.welvitix.android.activity.LockScreenActivity;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.message.lockscreen.view.LockScreenStyle1View;
import com.welvitix.android.module.message.lockscreen.view.LockScreenStyle2View;
import com.welvitix.android.support.db.entity.MessageEntity;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

/**
 * 锁屏入口
 */

public class LockScreenLauncher {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as the
     * message service or a receiver.
     */
    public static void startLockScreenActivity(Context context, MessageEntity entity) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.putExtra("arg_message_entity", entity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 展示浮层消息
     * @param isReCreated 锁屏过程中重建
     */
    public static void showStyle2Fragment(EasyFragmentActivity activity, MessageEntity entity, boolean isReCreated) {
        // isReCreated decides whether LockScreenView reports this showing as a normal show or as
        // show_recreated.
        Navigator.launchFragment(activity, LockScreenStyle2View.class)
                .withParcelable("arg_message_entity", entity)
                .withBoolean("isReCreated", isReCreated)
                .start();
    }

    public static void showStyle1Fragment(EasyFragmentActivity activity, MessageEntity entity, boolean isReCreated) {
        Navigator.launchFragment(activity, LockScreenStyle1View.class)
                .withParcelable("arg_message_entity", entity)
                .withBoolean("isReCreated", isReCreated)
                .start();
    }
}
