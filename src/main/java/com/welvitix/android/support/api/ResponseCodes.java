/*
 * Classifies reply codes: success matches either BaseResponse success constant, and
 * session-invalid matches only the code 40003.
 */
package com.welvitix.android.support.api;

import com.welvitix.android.common.pojo.BaseResponse;

public class ResponseCodes {
    // 成功
    public static boolean isSuccessCode(int code) {
        return BaseResponse.CODE_OK == code || BaseResponse.CODE_SUCCESS == code;
    }

    // session失效
    public static boolean isSessionInvalid(int code){
        return 40003 == code;
    }
}
