/*
 * Base for one platform operation: handle decides whether it takes an action, and onActivityResult
 * then receives the results its platform routes to it.
 */
package com.uc.share.platform;

import android.content.Intent;

import com.uc.share.action.Action;

public abstract class PlatformMethodHandler<T extends Platform> {
    public T platform;

    public PlatformMethodHandler(T platform) {
        this.platform = platform;
    }

    public abstract boolean handle(Action action);

    public abstract void onActivityResult(int requestCode, int responseCode, Intent data);

}
