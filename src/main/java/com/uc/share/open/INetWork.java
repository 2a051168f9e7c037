package com.uc.share.open;

import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;

import java.io.IOException;

/**
 * Http请求的接口
 */
public interface INetWork {
    /**
     * 实际进行HTTP请求的方法，返回一个ShareResponse
     */
    ShareResponse performRequest(ShareRequest request) throws IOException;
}
