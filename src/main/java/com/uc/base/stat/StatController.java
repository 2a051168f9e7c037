/*
 * Entry-point contract: start with a config, record events by id, and post numbered actions.
 */
package com.uc.base.stat;

import android.content.Context;

import java.util.HashMap;

public interface StatController {
    void runAction(int aciton);

    void start(Context context, StatConfig config);

    void upload(String id,HashMap kvs);
}
