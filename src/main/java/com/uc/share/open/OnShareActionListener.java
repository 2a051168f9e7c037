package com.uc.share.open;

import com.uc.share.bean.ShareParams;

/**
 * 本地分享的事件监听抽象类
 */
public abstract class OnShareActionListener<T extends ShareParams> extends OnActionListener {
    /**
     * 本地分享回调执行的前置通知函数，主要用于修改请求参数
     * @param platformName 平台名称
     * @param shareParams 分享参数
     * @return 修改后的分享参数
     */
    public T onPreShareAction(String platformName, T shareParams) {
        // The default returns null, not the given params, so callers must treat null as "no
        // change" or override this.
        return null;
    }

}
