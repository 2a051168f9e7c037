/*
 * Assembles the ReleaseInfo that a picture release is submitted with. A PublishInfoBuilder draws
 * one random UUID when it is created and hands it to both createFileInfo and createDescInfo, so
 * the file part and the description part carry the same release id. setFile and setDesc may be
 * called in either order, and build only copies the two parts into a new ReleaseInfo. A part that
 * was never set stays null in the result.
 */
package com.welvitix.android.module.release.publish;

import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.Md5Util;
import com.welvitix.android.module.release.bean.FileInfo;
import com.welvitix.android.module.release.bean.ReleaseDescInfo;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.ve.pojo.GameLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ReleaseInfoFactory {
    /**
     * Always returns a FileInfo carrying the release id. The file, hash, path, name and size
     * fields are filled only when AssetReader reports the file as existing, so a missing path
     * yields an info that holds nothing but the id.
     */
    private static FileInfo createFileInfo(String mReleaseInfoId, String path) {
        FileInfo info = new FileInfo();
        info.mReleaseInfoId = mReleaseInfoId;
        File file = new File(path);
        if (AssetReader.exists(file)) {
            String md5 = Md5Util.md5File(file.getPath());
            info.mFile = file;
            info.mFileMd5 = md5;
            info.mFilePath = file.getPath();
            info.mFileName = file.getName();
            info.mFileSize = AssetReader.getFileSize(file);
        }

        return info;
    }

    private static ReleaseDescInfo createDescInfo(String mReleaseInfoId, String mPackageName,
            String mTitle, String mSummary, String mMainColor, ArrayList<GameLabel> mGameLabels) {
        ReleaseDescInfo info = new ReleaseDescInfo();
        info.mReleaseInfoId = mReleaseInfoId;
        info.mPackageName = mPackageName;
        info.mTitle = mTitle;
        info.mSummary = mSummary;
        info.mMainColor = mMainColor;
        info.mGameLabels = mGameLabels;
        return info;
    }

    public static class PublishInfoBuilder {
        FileInfo fileInfo;
        ReleaseDescInfo descInfo;
        /**
         * Fixed once per builder instance, so every new builder starts a new release id and both
         * parts built from it share that id.
         */
        String releaseInfoId = UUID.randomUUID().toString();

        public PublishInfoBuilder() {
        }

        public ReleaseInfoFactory.PublishInfoBuilder setFile(String path) {
            this.fileInfo = ReleaseInfoFactory.createFileInfo(releaseInfoId, path);
            return this;
        }

        public ReleaseInfoFactory.PublishInfoBuilder setDesc(String packageName, String title,
                String summary, String mainColor, ArrayList<GameLabel> gameLabels) {
            this.descInfo = ReleaseInfoFactory.createDescInfo(releaseInfoId, packageName, title,
                    summary, mainColor, gameLabels);
            return this;
        }

        /**
         * Sets only the file and description parts; whatever setFile or setDesc stored last is
         * used.
         */
        public ReleaseInfo build() {
            ReleaseInfo info = new ReleaseInfo();
            info.mFileInfo = fileInfo;
            info.mReleaseDescInfo = descInfo;
            return info;
        }
    }
}
