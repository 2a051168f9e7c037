/*
 * WhatsApp platform with no configuration: initConfig reads nothing and the inherited
 * configuration check always passes, so startAction always opens the assist page. Its only handler
 * is the share method, so an action that handler rejects ends as error 10109. Activity results go
 * to the handler that accepted the action.
 */
package com.uc.share.platform;

import android.content.Intent;

import com.uc.share.util.ShareUtils;

import java.util.ArrayList;

public class WhatsAppPlatfrom extends Platform {

    @Override
    public final String getPlatformName() {
        return "WhatsApp";
    }

    @Override
    public final void onFragmentResult(int requestCode, int responseCode, Intent data) {
        if (getCurrentHandler() != null) {
            getCurrentHandler().onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public final void onPageCreated() {
        pageHelper.setProgressVisible(true);
        dispatchAction(action);
    }

    @Override
    protected final ArrayList<PlatformMethodHandler> getMethodHandlers() {
        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.whatsapp.share.WhatsAppShareMethod", WhatsAppPlatfrom.class,
                this));
        return methodHandlers;
    }

    @Override
    protected final void initConfig() {

    }

}
