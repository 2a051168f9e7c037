/*
 * Collects the parts of a multipart upload under one boundary string; each part has a form name, a
 * file name, a media type and either a File or an in-memory byte array. A new body gets a random
 * UUID as its boundary. Parts are appended in call order and exposed as the live list to whatever
 * code writes the request. The public type field is not set here.
 */
package com.uc.share.net;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Describe: 文件上传封装类
 */

public class MultiBody {

    /**
     * A random value for each instance, replaceable through setBoundary.
     */
    private String boundary;
    public String type;
    private final List<UploadPart> parts = new ArrayList<>();

    /**
     * Each factory method sets exactly one of file or content and leaves the other null, so a
     * writer has to check which one is present.
     */
    public static final class UploadPart {
        public String name;
        public String filename;
        public String mediaType;
        public  File file;
        public byte[] content;

        /**
         * 以文件内容创建表单项
         */
        public static UploadPart createFormData(String name,
                                                String filename,
                                                String mediaType,
                                                File file) {
            return new UploadPart(name, filename, mediaType, file);

        }

        /**
         * The array reference is stored as given, so later changes to the array show up in the
         * part.
         */
        public static UploadPart createFormData(String name,
                                                String filename,
                                                String mediaType,
                                                byte[] content) {
            return new UploadPart(name, filename, mediaType, content);

        }

        private UploadPart(String name,
                           String filename,
                           String mediaType,
                           File file) {

            this.name = name;
            this.filename = filename;
            this.mediaType = mediaType;
            this.file = file;
        }

        private UploadPart(String name,
                           String filename,
                           String mediaType,
                           byte[] content) {

            this.name = name;
            this.filename = filename;
            this.mediaType = mediaType;
            this.content = content;
        }

    }

    public MultiBody() {
        // 随机生成的边界字符串
        boundary = UUID.randomUUID().toString();
    }

    /**
     * Rejects null immediately so the list never holds null; duplicates are accepted and kept in
     * insertion order.
     */
    public void addPart(UploadPart part) {
        if (part == null) {
            throw new NullPointerException("part == null");
        }
        parts.add(part);
    }

    public String getBoundary() {
        return boundary;
    }

    /**
     * Returns the internal list itself, so callers can add to or remove from this body's parts.
     */
    public List<UploadPart> parts() {
        return parts;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }
}
