/*
 * Assembles a VideoReleaseInfo from what the caller gathers for one release: description fields, a
 * cover bitmap and a video path. createReleaseInfo reads the unique id of the new info and passes
 * it to three helpers. Each helper builds one child record stamped with that id, so the cover,
 * description and file records all point back to the same release. The cover helper first writes
 * the bitmap to disk. Both the cover and video helpers fill in file details (md5, path, name,
 * size) only when the file is found to exist.
 */
package com.welvitix.android.module.ve.release.internal;

import android.graphics.Bitmap;

import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.Md5Util;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.release.internal.pojo.VideoCoverFileInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoFileInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseDescInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.internal.util.CoverFiles;

import java.io.File;
import java.util.ArrayList;

public class ReleaseInfoFactory {

    public static VideoReleaseInfo createReleaseInfo(String packageName, String title, String desc, String mainColor
            , ArrayList<GameLabel> vGameInfoLabels, Bitmap coverBitmap, String videoPath, long duration) {

        VideoReleaseInfo releaseInfo = new VideoReleaseInfo();

        // Read once from the new instance and shared by all three children, so they carry the same
        // release id.
        String releaseInfoId = releaseInfo.uniqueId;

        VideoCoverFileInfo coverFileInfo = createCoverInfo(releaseInfoId, coverBitmap);
        releaseInfo.mVideoCoverFileInfo = coverFileInfo;

        VideoReleaseDescInfo descInfo = createDescInfo(releaseInfoId, packageName, title, desc, mainColor, vGameInfoLabels);
        releaseInfo.mVideoReleaseDescInfo = descInfo;

        VideoFileInfo fileInfo = createFileInfo(releaseInfoId, videoPath, duration);
        releaseInfo.mVideoFileInfo = fileInfo;

        return releaseInfo;
    }

    private static VideoCoverFileInfo createCoverInfo(String releaseInfoId, Bitmap coverBitmap) {
        VideoCoverFileInfo coverFileInfo = new VideoCoverFileInfo();
        coverFileInfo.mVideoReleaseInfoId = releaseInfoId;
        // Writes the bitmap out under a name tied to the release id. If the written file is not
        // then found on disk, the record holds only the release id.
        File coverFile = CoverFiles.saveCover(releaseInfoId, coverBitmap);
        if (AssetReader.exists(coverFile)) {

            String coverFileMd5 = Md5Util.md5File(coverFile.getPath());

            coverFileInfo.mFile = coverFile;
            coverFileInfo.mFileMd5 = coverFileMd5;
            coverFileInfo.mFilePath = coverFile.getPath();
            coverFileInfo.mFileName = coverFile.getName();
            coverFileInfo.mFileSize = AssetReader.getFileSize(coverFile);
        }
        return coverFileInfo;
    }

    private static VideoReleaseDescInfo createDescInfo(String releaseInfoId, String packageName, String title, String desc, String mainColor,
                                                          ArrayList<GameLabel> vGameLabels) {
        VideoReleaseDescInfo descInfo = new VideoReleaseDescInfo();
        descInfo.mVideoReleaseInfoId = releaseInfoId;
        descInfo.mPackageName = packageName;
        descInfo.mTitle = title;
        descInfo.mSummary = desc;
        descInfo.mMainColor = mainColor;
        // The caller's list is stored by reference, so later changes to that list show up in this
        // record.
        descInfo.mGameLabels = vGameLabels;
        return descInfo;
    }

    private static VideoFileInfo createFileInfo(String releaseInfoId, String videoPath, long duration) {
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.mVideoReleaseInfoId = releaseInfoId;
        boolean isFileExist = AssetReader.exists(videoPath);
        // When nothing exists at the path, the record keeps only the release id. The duration is
        // stored only inside this branch, so a missing file also leaves the duration unset.
        if (isFileExist) {
            File videoFile = new File(videoPath);
            // The video file's md5 and size are what ReleaseReporter later sends as file_md5 and
            // file_size.
            String videoFileMd5 = Md5Util.md5File(videoFile.getPath());

            fileInfo.mFile = videoFile;
            fileInfo.mFileMd5 = videoFileMd5;
            fileInfo.mFilePath = videoFile.getPath();
            fileInfo.mFileName = videoFile.getName();
            fileInfo.mFileSize = AssetReader.getFileSize(videoFile);
            fileInfo.mDuration = duration;
        }
        return fileInfo;
    }
}
