package com.welvitix.android.support.api;

public class ResponseCodes {
    // 成功
    public static boolean isSuccessCode(int code) {
        // Both the HTTP-style 200 and 20000 count as success.
        return 200 == code || 20000 == code;
    }

    // session失效
    public static boolean isSessionInvalid(int code){
        return 40003 == code;
    }
}
