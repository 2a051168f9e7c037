/*
 * Picks the page for a message from the intent's extra, and clears the manager's showing flag when
 * the activity goes. A missing message ends the activity at once.
 */
package com.welvitix.android.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.welvitix.android.module.message.lockscreen.LockScreenLauncher;
import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.support.db.entity.MessageEntity;

/**
 * Shows a message ("arg_message_entity") over the lock screen in its style's page: 1 a picture,
 * 2 an icon with detail and download.
 */
public class LockScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set in onCreate, before the window is first shown: the page appears over
        // the keyguard and wakes the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        MessageEntity message = getIntent().getParcelableExtra("arg_message_entity");
        if (message == null) {
            finish();
        } else if (message.style == 1) {
            // The last argument is true only when the activity is being re-created from saved
            // state.
            LockScreenLauncher.showStyle1Fragment(this, message, savedInstanceState != null);
        } else {
            LockScreenLauncher.showStyle2Fragment(this, message, savedInstanceState != null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after the finish() for a missing message, so the flag is cleared on every
        // path out.
        LockScreenMessageManager.getInstance().setLockScreenShowing(false);
    }
}
