/*
 * Builds the page stack on each create: the main page first, then the welcome pages if they were
 * never opened, then the page of a launch URL. Later URLs reach onNewIntent and are routed the
 * same way. Permission answers go to whichever page is on top.
 */
package com.welvitix.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.main.view.MainView;

import net.neevek.android.lib.easyfragment.EasyFragment;

/**
 * The launcher: shows the main page, the welcome pages once, and the page a
 * "tictac://Main/route?..." URL from Navigator.openUrl names, with the extras handed with it.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main page goes first, so a URL page opened below sits over it and backing out of it
        // lands on main.
        Navigator.launchFragment(this, MainView.class).start();
        // WelcomeActivity writes this key in its own onCreate, so the welcome pages come up until
        // they have once been opened.
        if (!SharedPrefsUtil.getBoolean(WelcomeActivity.KEY_WELCOME_SHOWN)) {
            WelcomeActivity.start(this, false);
        }
        showPageOfUrl(getIntent());
    }

    /**
     * Single task: a later URL comes here and opens its page over the ones already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this URL and not the one the activity was
        // created with.
        setIntent(intent);
        showPageOfUrl(intent);
    }

    private void showPageOfUrl(Intent intent) {
        // A start without data, such as from the launcher icon, opens nothing beyond the main
        // page.
        Uri url = intent.getData();
        if (url != null) {
            Navigator.showFragmentFromUrl(this, url.toString(), intent.getExtras());
        }
    }

    /**
     * Pages ask for permissions through this activity; the page on top gets the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getTopFragment returns null when the stack is empty; the answer is then dropped.
        EasyFragment top = getFragmentStack().getTopFragment();
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
