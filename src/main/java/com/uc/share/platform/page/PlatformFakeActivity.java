/*
 * Receives intents whose scheme starts with "line" and passes them to ActionSender.handleIntent.
 * It then finishes at once in every case, including when handling throws. Intents with other
 * schemes are ignored.
 */
package com.uc.share.platform.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.share.core.ActionSender;

public class PlatformFakeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            if (intent != null) {
                String scheme = intent.getScheme();
                if (!TextUtils.isEmpty(scheme) && scheme.startsWith("line")) {
                    ActionSender.getInstance();
                    ActionSender.handleIntent(intent);
                }

            }
        } catch (Throwable e) {
            finish();
            return;
        }
        finish();
    }
}
