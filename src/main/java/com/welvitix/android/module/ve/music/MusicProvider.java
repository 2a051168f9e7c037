/*
 * Builds the music picker's item list: a selected "no music" entry, then the bundled local tracks,
 * then the caller's remote tracks. Each remote track whose URL has a valid file in
 * GlideImageLoader's cache is marked as downloaded and pointed at that file. Both public methods
 * hand the combined list to ListUtils.splitList with 6; the default list is the same without
 * remote tracks.
 */
package com.welvitix.android.module.ve.music;

import android.support.annotation.NonNull;

import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.widget.LocalMusicResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicProvider {
    /**
     * remoteMusics must not be null, since markDownloadedMusic returns it unchanged and
     * addAll(null) throws a NullPointerException. An empty list adds nothing, leaving 1 +
     * LOCAL_MUSIC_NUM items.
     */
    public List getMusicList(List<Music> remoteMusics) {
        List musics = new ArrayList();
        musics.add(createEmptyItem());
        musics.addAll(createLocalMusicItems());
        musics.addAll(markDownloadedMusic(remoteMusics));

        return ListUtils.splitList(musics, 6);
    }

    public List getDefaultMusicList() {
        List musics = new ArrayList();
        musics.add(createEmptyItem());
        musics.addAll(createLocalMusicItems());

        return ListUtils.splitList(musics, 6);
    }

    @NonNull
    private Music createEmptyItem() {
        Music empty = new Music();
        // Of the items built here, only this one starts selected, so the first entry is the
        // default choice.
        empty.source = Music.SOURCE_EMPTY;
        empty.isSelect = true;
        return empty;
    }

    @NonNull
    private List<Music> createLocalMusicItems() {
        List localMusics = new ArrayList();
        for (int i = 0; i < Music.LOCAL_MUSIC_NUM; ++i) {
            localMusics.add(createLocalMusic(i));
        }
        return localMusics;
    }

    @NonNull
    private Music createLocalMusic(int i) {
        Music local = new Music();
        local.source = Music.SOURCE_LOCAL;
        // Bundled tracks need no download, so they start complete; i must be a valid index into
        // both LocalMusicResources arrays, and localRawId keeps that index.
        local.downloadState = Music.KEY_DOWNLOAD_COMPLETE;
        local.title = LocalMusicResources.musicTitles[i];
        local.desc = LocalMusicResources.musicDescs[i];
        local.localRawId = i;
        return local;
    }

    private List<Music> markDownloadedMusic(List<Music> remoteMusics) {
        // Changes the given Music objects in place. A track missing from the cache, or whose cache
        // file fails isValidFile, keeps its existing downloadState and localPath.
        if (!ListUtils.isListEmpty(remoteMusics)) {
            for (Music music : remoteMusics) {
                if (GlideImageLoader.getInstance().isCached(music.url)) {
                    File file = GlideImageLoader.getInstance().getCacheFile(music.url);
                    if (AssetReader.isValidFile(file)) {
                        music.downloadState = Music.KEY_DOWNLOAD_COMPLETE;
                        music.localPath = file.getAbsolutePath();
                    }
                }
            }
        }
        return remoteMusics;
    }
}
