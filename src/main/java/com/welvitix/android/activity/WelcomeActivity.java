/*
 * Marks the welcome pages as shown the moment they open, and shows them through
 * CommunityNavigator. The reshow extra given to start decides where leaving goes: enterApp opens
 * the main activity, otherwise this activity only finishes.
 */
package com.welvitix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;

/**
 * The welcome pages: shown once on the first start, and again from About ("arg_reshow_welcome"),
 * after which leaving them goes back to where they were opened from.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Package-private so MainActivity can read the same key.
     */
    static final String KEY_WELCOME_SHOWN = "key_welcome_shown";

    private static final String ARG_RESHOW_WELCOME = "arg_reshow_welcome";

    public static void start(Activity activity, boolean reshow) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra(ARG_RESHOW_WELCOME, reshow);
        activity.startActivity(intent);
    }

    /**
     * Leaves the welcome pages: to the main page on the first start, else back.
     */
    public static void launch(Activity activity) {
        // start(activity, true) marks a reshow; false or a missing extra means the first start.
        if (activity.getIntent().getBooleanExtra(ARG_RESHOW_WELCOME, false)) {
            activity.finish();
        } else {
            enterApp(activity);
        }
    }

    public static void enterApp(Activity activity) {
        // The main activity is opened before this one finishes, so Back does not return to the
        // welcome pages.
        CommunityNavigator.openMainActivity(activity);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is saved on opening, not on finishing, so leaving part-way still counts as
        // shown.
        SharedPrefsUtil.saveBoolean(KEY_WELCOME_SHOWN, true);
        CommunityNavigator.showWelcome(this);
    }
}
