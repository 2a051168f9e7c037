/*
 * Generic wrapper for a server reply: a request id, status code, message, payload of type T and a
 * flag marking a cached copy. isStatusValid is the success check.
 */
package com.welvitix.android.common.pojo;

public class BaseResponse<T> {

    public static final int CODE_OK = 200;

    public static final int CODE_SUCCESS = 20000;

    public static final int CODE_PARAM_ERROR = 40000;
    public static final int CODE_PARAM_FILE_ERROR = 40006;
    public static final int CODE_SERVER_ERROR = 50000;

    public long id;
    public int code;
    public String msg;
    public T data;
    public boolean isCache;

    /**
     * True only for code 200 or 20000; the error codes above and any other value give false.
     */
    public boolean isStatusValid() {
        return CODE_OK == code || CODE_SUCCESS == code;
    }

    @Override
    public String toString() {
        // isCache is left out of this string.
        return "BaseResponse{" +
                "id=" + id +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
