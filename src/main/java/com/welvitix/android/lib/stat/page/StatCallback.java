/*
 * Declares the callback that receives a stat event together with the page parameters and any extra
 * parameters.
 */
package com.welvitix.android.lib.stat.page;

import java.util.HashMap;

/**
 * <p>Description:处理统计点击事件</p>
 */

public interface StatCallback {

    /**
     * StatManager.getHandler supplies a ClickEventCommitter when no handler is set.
     */
    void onStatEvent(HashMap<String, Object> topParams, String eventName,
        HashMap<String, Object> otherParams);
}
