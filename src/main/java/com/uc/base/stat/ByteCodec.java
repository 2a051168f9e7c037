package com.uc.base.stat;

/**
 * 编码接口
 */
public interface ByteCodec {

    /**
     * 编码byte数组
     * @param source 原始数据
     * @return 编码后数据
     */
    byte[] encode(byte[]source);

    /**
     * 将编码byte数组解码
     * @param source 加密后数据
     * @return 解码后数据
     */
    byte[] decode(byte[]source);
}
