/*
 * Plain holder for a cover image file's name, size, path, File and MD5.
 */
package com.welvitix.android.module.ve.pojo;

import java.io.File;

public class VideoCover {
    public String mFileName;
    public long mFileSize;
    public String mFilePath;
    public File mFile;
    public String mFileMd5;
}
