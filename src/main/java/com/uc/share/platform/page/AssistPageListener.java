/*
 * Receives what PlatformAssistPage forwards: new intents, fragment results, page creation and back
 * presses.
 */
package com.uc.share.platform.page;

import android.content.Intent;

public interface AssistPageListener {
    void onNewIntent(Intent intent);

    void onFragmentResult(final int requestCode, final int resultCode, final Intent data);

    void onPageCreated();

    void onBackRequested();
}
