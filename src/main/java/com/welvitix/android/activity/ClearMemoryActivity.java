/*
 * Hands the launch intent's type to the cleaner page and keeps no state of its own.
 */
package com.welvitix.android.activity;

import android.os.Bundle;

import com.welvitix.android.module.community.navigation.CommunityNavigator;

/**
 * A transparent activity over whatever is on screen (a game, while recording) that shows the
 * memory cleaner page; the page finishes it.
 */
public class ClearMemoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no "arg_type", 0 is passed on.
        CommunityNavigator.showClearMemory(this, getIntent().getIntExtra("arg_type", 0));
    }
}
