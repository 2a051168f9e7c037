/*
 * Keeps one SystemBarTintManager per activity, made in onCreate after the base setup.
 * getTintManager returns null until then, so a subclass must call super.onCreate before asking for
 * it.
 */
package com.welvitix.android.activity;

import android.os.Bundle;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

/**
 * Base of the app's activities: a page stack, and the system bar sizes its pages lay out around.
 */
public class BaseActivity extends EasyFragmentActivity {

    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager = new SystemBarTintManager(this);
    }

    public SystemBarTintManager getTintManager() {
        return tintManager;
    }
}
