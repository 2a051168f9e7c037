/*
 * Holds the raw result of one network call (status code, header map and body bytes);
 * INetWork.performRequest returns it and the dispatcher and parsers read it.
 */
package com.uc.share.net;

import java.util.HashMap;
import java.util.Map;

public class ShareResponse {
    private int code;
    private Map<String, String> header = new HashMap<>();
    private byte[] data;

    /**
     * The header argument replaces the default empty map, so passing null makes getHeader() return
     * null.
     */
    public ShareResponse(int code, Map<String, String> header, byte[] data) {
        this.code = code;
        this.data = data;
        this.header = header;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getHeader() {
        return header;
    }
}
