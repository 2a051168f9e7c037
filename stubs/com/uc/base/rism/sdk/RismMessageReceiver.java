// Stand-in for the RISM SDK's message receiver (com.uc.base.rism.sdk.RismMessageReceiver): the app
// subclasses it and declares it in the manifest for ACTION; the SDK stand-in (b_2) broadcasts its
// reports to the app's package and this class hands each one to the matching callback.
package com.uc.base.rism.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class RismMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.uc.base.rism.sdk.MESSAGE";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_CURR = "curr";
    static final String EXTRA_PREV = "prev";
    static final String EXTRA_PREV_TIME = "prev_time";
    static final int TYPE_FG_APP = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_FG_APP) {
            onFgAppChanged(intent.getStringExtra(EXTRA_CURR), intent.getStringExtra(EXTRA_PREV),
                    intent.getLongExtra(EXTRA_PREV_TIME, 0));
        }
    }

    public abstract void onReceivePkgAction(PkgActionInfo action);

    public abstract void onFgAppChanged(String currFgPkgName, String prevFgPkgName, long prevFgAppTime);

    public abstract void onRecruit(long timeMs, HashMap datas);

    public abstract void onSampling(boolean success, String packageName, int samplingType, int stopType, String info);
}
