/*
 * Delivers a finished action's result on the main thread. It first starts ActService with an
 * "action_result" intent carrying the result parcel, then resets ActionSender and notifies it with
 * the result's sequence number. Platform.postResult schedules it 30 ms after closing the assist
 * page.
 */
package com.uc.share.platform;

import android.content.Intent;
import android.os.Bundle;

import com.uc.share.core.ActionSender;
import com.uc.share.action.ActService;
import com.uc.share.action.ActionRet;
import com.uc.share.open.ShareSdk;

final class ResultPostRunnable implements Runnable {
    final Platform platform;
    final ActionRet.Result result;

    ResultPostRunnable(Platform platform, ActionRet.Result result) {
        this.platform = platform;
        this.result = result;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(ShareSdk.getApplicationContext(), ActService.class);
        Bundle extras = new Bundle();
        extras.putParcelable("key_action_result", this.result);
        intent.setAction("action_result");
        intent.putExtras(extras);
        ShareSdk.getApplicationContext().startService(intent);
        ActionSender.reset();
        ActionSender.notifyResult(this.result.seqNum);
    }
}
