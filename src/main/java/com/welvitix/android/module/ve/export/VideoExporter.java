/*
 * Assembles and starts one muxing job that writes a video. Optional background music and a bundled
 * opening video go into the muxer setup, followed by the edited clips cut from the source file and
 * then a bundled ending clip. export runs the steps in order: resolve the paths, call initMuxer,
 * add the clip sources, attach the listener, then start. The muxer lives in a field shared by
 * these steps and is exposed through getMuxer until release drops it.
 */
package com.welvitix.android.module.ve.export;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.librendr.lib.jni.FilterSetId;
import cn.uc.librendr.lib.jni.MediaMuxer;
import cn.uc.librendr.lib.jni.MediaMuxer.EncodeMethod;
import cn.uc.librendr.lib.jni.MediaMuxer.MuxingProgressUpdateListener;
import cn.uc.librendr.lib.jni.MediaMuxer.VideoClipDesc;
import cn.uc.librendr.lib.jni.MediaMuxer.VideoClipSource;

import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.module.ve.helper.RawResourceCopier;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.release.internal.util.CoverFiles;
import com.welvitix.android.module.ve.widget.StateColorIds;
import com.welvitix.android.support.record.video.Resolution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 合成导出处理
 */
public class VideoExporter {

    /**
     * The output file ve_output.mp4 in the video directory, computed once when the class loads and
     * shared by every instance.
     */
    private static String workDir = CoverFiles.getVideoDirectory() + File.separator + "ve_output.mp4";
    private Context context = AppContextProvider.getContext();
    /**
     * The output size is the same 540P for every export.
     */
    private Resolution resolution = Resolution.RESOLUTION_540P;

    private MediaMuxer muxer;

    //region about export
    public boolean export(final String exportPath, final VideoPreview preview, final MuxingProgressUpdateListener listener) {

        final String bgmPath = getBackgroundMusicPath(preview);
        final String openingPath = RawResourceCopier.getRawPathById(R.raw.opening);
        final String endingPath = RawResourceCopier.getRawPathById(R.raw.ending);

        // Nothing is built when the source file is missing or muxer init fails; in that case the
        // listener is never attached and false is returned.
        if (AssetReader.exists(exportPath) && initMuxer(workDir, bgmPath, openingPath)) {
            final List<VideoClipDesc> clipDescs = createClipDescs(preview);//构造muxing中的VideoClipDesc
            // When the preview has no clips with ranges, the list is null and this source is
            // skipped, but the muxer still starts with the ending alone.
            addClipSource(exportPath, clipDescs);
            final List<VideoClipDesc> endingClips = createEndingClips();
            addClipSource(endingPath, endingClips);

            setProgressListener(listener);
            muxer.start();
            return true;
        }
        return false;
    }

    private boolean initMuxer(final String workDir, final String backgroundMusicPath, final String openingVideoPath) {
        boolean result = true;
        // The new muxer replaces any earlier one in the field, even when init later fails.
        muxer = MediaMuxer.create(workDir);
        muxer.setEncodeMethod(EncodeMethod.VERY_FAST);
        muxer.setOutputResolution(resolution.width, resolution.height);//设置输出分辨率
        // Audio and opening video are optional; an empty or missing path just leaves them unset.
        if (!TextUtils.isEmpty(backgroundMusicPath) && AssetReader.exists(backgroundMusicPath)) {
            muxer.setAudioSource(backgroundMusicPath, true);
        }
        if (!TextUtils.isEmpty(openingVideoPath) && AssetReader.exists(openingVideoPath)) {
            muxer.setOpeningVideoSource(openingVideoPath);//设置开头
        }
        try {
            muxer.init();
        } catch (final IOException e) {
            EasyFragmentLogger.logThrowable(e);
            result = false;
        }
        return result;
    }

    private void setProgressListener(final MuxingProgressUpdateListener listener) {
        muxer.setMuxingProgressUpdateListener(listener);
    }
//endregion

    //region about source
    private void addClipSource(final String sourceId, final List<VideoClipDesc> desc) {
        // The call is skipped silently when there is no muxer, the source file is absent, or the
        // descriptor list is null or empty.
        if (null != muxer && AssetReader.exists(sourceId) && !ListUtils.isListEmpty(desc)) {
            final VideoClipSource clipSource = new VideoClipSource(sourceId, desc);
            muxer.addVideoClipSource(clipSource);
        }
    }

    private List<VideoClipDesc> createEndingClips() {//创建结尾片段描述
        final List<VideoClipDesc> descs = new ArrayList<>();
        descs.add(new VideoClipDesc(0L, 0L, FilterSetId.FILTER_SET_NONE, false));
        return descs;
    }

    private List<VideoClipDesc> createClipDescs(final VideoPreview preview) {
        List<VideoClipDesc> descs = null;
        if (null != preview) {
            final List<VideoClip> videoClips = preview.videoClips;
            if (!ListUtils.isListEmpty(videoClips)) {
                descs = new ArrayList<>();
                for (final VideoClip videoClip : videoClips) {
                    if (null != videoClip) {
                        final float[] range = videoClip.range;
                        // Clips without a range are left out, so the descriptor list can be
                        // shorter than the clip list.
                        if (null != range) {
                            final int filterPos = videoClip.filter;
                            descs.add(createClipDesc(range[0], range[1], filterPos));
                        }
                    }
                }
            }
        }
        return descs;
    }

    private VideoClipDesc createClipDesc(final float startSec, final float endSec, final int filterType) {
        // Seconds become milliseconds, truncated toward zero: a range of 1.5 to 4.0 gives a start
        // of 1500 and a duration of 2500.
        final long startMs = (long) (startSec * 1000);
        final long durationMs = (long) ((endSec - startSec) * 1000);
        EasyFragmentLogger.debug("VideoClipDesc startMsec=%d, duration=%d", startMs, durationMs);
        return new VideoClipDesc(startMs, durationMs, FilterSetId.valueOf(filterType));
    }

    private String getBackgroundMusicPath(final VideoPreview preview) {
        String musicPath = "";
        if (null != preview) {
            final Music bgm = preview.backgroundMusic;
            // Source 1 always yields the empty path, as does any source other than 0 or 2. An
            // empty path makes initMuxer skip the audio.
            if (null != bgm && 1 != bgm.source) {
                if (2 == bgm.source) {
                    // bundled music: map the index onto the raw resource list, clamped to its last entry
                    final int resId = bgm.localRawId;
                    // Example: localRawId 9 with four entries uses index 3. When there are no
                    // entries, 0 is passed as the id.
                    musicPath = RawResourceCopier.getRawPathById(StateColorIds.colorIds != null
                            && StateColorIds.colorIds.length > 0
                            ? StateColorIds.colorIds[Math.min(resId, StateColorIds.colorIds.length - 1)] : 0);
                } else if (0 == bgm.source) {
                    // Downloaded music counts only when downloadState is 2 and a file exists at
                    // localPath.
                    if (2 == bgm.downloadState && AssetReader.exists(bgm.localPath)) {
                        musicPath = bgm.localPath;
                    }
                }
            }
        }
        return musicPath;
    }
    //endregion

    public String getWorkDir() {
        return workDir;
    }

    public MediaMuxer getMuxer() {
        return muxer;
    }

    public void release() {
        if (null != muxer) {
            // Only drops the reference; the muxer object itself is not otherwise touched here.
            muxer = null;
        }
    }
}
