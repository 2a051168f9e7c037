package com.uc.base.stat;

/**
 * Receives status codes such as mdl_sd_empty from StatFileStore. StatManager's handler does
 * nothing with them.
 */
public interface ModelListener {

    /**
     * 代理事件，如果要做什么处理，可以自己实现
     * @param act 事件名称
     */
    void onModelEvent(String act);
}
