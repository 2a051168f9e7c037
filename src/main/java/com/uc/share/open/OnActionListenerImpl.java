package com.uc.share.open;

/**
 * 本地分享或授权的监听接口
 */
public interface OnActionListenerImpl {
    /**
     * 本地分享或授权成功的回调
     *
     * @param platformName 平台名称
     * @param shareParams  分享参数
     */
    void onSuccess(String platformName, Object shareParams);

    /**
     * 本地分享失败或者授权失败的回调
     * @param platformName 平台名称
     * @param retCode 错误码
     * @param retMsg 错误信息
     */
    void onFailed(String platformName, int retCode, String retMsg);

    /**
     * 分享或授权取消
     * @param platformName 平台名称
     */
    void onCancel(String platformName);
}
