package com.welvitix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.module.message.lockscreen.view.LockScreenStyle1View;
import com.welvitix.android.module.message.lockscreen.view.LockScreenStyle2View;
import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.support.db.bean.ExtraData;
import com.welvitix.android.support.db.entity.MessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private static ActivityController<LockScreenActivity> show(int style, String target) {
        MessageEntity message = new MessageEntity();
        message.id = 3001;
        message.style = style;
        message.title = "Boss rush is on";
        message.summary = "Watch the no-hit run everyone talks about.";
        message.targetContent = target;
        message.extraData = new ExtraData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)
                .putExtra("arg_message_entity", message);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsTheMessageInItsStylesPageUntilClosed() {
        ActivityController<LockScreenActivity> picture = show(1, "tictac://Main/videoDetail?post_id=6");
        assertTrue(picture.get().getFragmentStack().getTopFragment() instanceof LockScreenStyle1View);
        assertTrue(LockScreenMessageManager.getInstance().isLockScreenShowing());
        picture.pause().stop().destroy();
        assertFalse(LockScreenMessageManager.getInstance().isLockScreenShowing());

        ActivityController<LockScreenActivity> icon = show(2, "tictac://Main/videoDetail?post_id=6");
        assertTrue(icon.get().getFragmentStack().getTopFragment() instanceof LockScreenStyle2View);
        icon.pause().stop().destroy();

        // an installed game's message offers its detail page, and the button opens that page
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.turboroads";
        shadowOf(app.getPackageManager()).installPackage(installed);
        String game = "tictac://Main/gameDetail?package_name=com.example.turboroads";
        TextView positive = (TextView) show(2, game).get().getFragmentStack().getTopFragment().findViewById(R.id.tv_positive);
        assertEquals(app.getString(R.string.detail), positive.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        positive.performClick();
        assertEquals(game, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
