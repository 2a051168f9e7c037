/*
 * Serializable record for one slice of an upload: owning task id, byte offset and size, content,
 * order, checksum, and a volatile status whose writes are visible across threads.
 */
package com.welvitix.android.module.ve.upload.internal.pojo;

import java.io.Serializable;

/**
 * 上传分片信息
 */

public class UploadFilePartTaskInfo implements Serializable {
    //分片已经上传到服务端
    public static final int STATUS_UPLOADED = 1;

    public long id;
    //分片名称
    public String name;
    //所属上传任务ID
    public String uploadFileTaskInfoId;
    //分片大小
    public int size;
    //分片偏移
    public int offset;
    //分片内容
    public byte[] content;
    //分片在全体中的顺序
    public int index;
    //分片md5
    public String fileMd5;
    //1:已上传
    public volatile int status;
}
