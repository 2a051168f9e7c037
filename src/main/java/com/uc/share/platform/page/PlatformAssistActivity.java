/*
 * Hosts a platform's assist fragment. start launches this activity with a platform key. onCreate
 * looks the platform up through ActionSender and puts its page helper fragment into
 * root_container. The fragment also registers itself through attachPage when its visibility hint
 * is set. The activity forwards back presses and new intents to whatever page it holds. Without
 * the expected action or a platform that has a page helper, only the empty layout is shown.
 */
package com.uc.share.platform.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.uc.share.R;
import com.uc.share.core.ActionSender;
import com.uc.share.platform.Platform;

public class PlatformAssistActivity extends FragmentActivity implements PlatformAssistFragment.AssistPageHost {

    private PlatformAssistFragment assistPage;

    /**
     * A null context does nothing. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this
     * activity.
     */
    public static void start(Context context, int platformKey) {
        if (context != null) {
            Intent intent = new Intent(context, PlatformAssistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // onCreate checks for this exact action, so intents without it load no page.
            intent.setAction("com.uc.share.platform.openAssitPage");
            Bundle mBundle = new Bundle();
            mBundle.putInt("platformKey", platformKey);
            intent.putExtras(mBundle);
            context.startActivity(intent);
        }
    }

    /**
     * Called from PlatformAssistFragment.setUserVisibleHint, and it may replace the page set in
     * onCreate.
     */
    @Override
    public final void attachPage(PlatformAssistFragment page) {
        assistPage = page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity here. With no page
     * held, the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (assistPage != null) {
            assistPage.handleBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_assist);
        Intent intent = getIntent();
        if (intent != null && "com.uc.share.platform.openAssitPage".equals(intent.getAction())) {
            // A missing extra yields -1. If no platform is found for it, the activity stays
            // without a page.
            final int platformKey = intent.getIntExtra("platformKey", -1);
            ActionSender.getInstance();
            Platform platform = ActionSender.getPlatform(platformKey);
            if (platform != null && platform.getPageHelper() != null) {
                // Set here so back presses and new intents reach the page before any attachPage
                // call.
                assistPage = platform.getPageHelper();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes any fragment already in root_container before adding the page
                // helper.
                transaction.replace(R.id.root_container, platform.getPageHelper()).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Forwarded only when a page is held. The page sees the intent before the default handling
        // runs.
        if (assistPage != null) {
            assistPage.handleNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
