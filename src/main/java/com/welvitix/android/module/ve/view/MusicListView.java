/*
 * Inner fragment that shows background music tracks in a three-column grid, tracks which one is
 * selected, and starts downloads. onShow registers on EventBus, finds the flagged entry, and
 * stores first the list binder and then the list under the presenter key MusicRv. Clicks and both
 * EventBus handlers read that list back, change selection or download flags on its objects, and
 * set it again to redraw. A click moves the selection, starts a download for a track not yet
 * downloaded, and posts the chosen Music. Download-finished events mark matching tracks as done.
 */
package com.welvitix.android.module.ve.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.music.download.AppDownloader;
import com.welvitix.android.module.ve.model.MusicHolder;
import com.welvitix.android.module.ve.pojo.Music;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(layout = R.layout.fragment_video_bgm,
    container = R.id.easyfragment_contrib_layout_content_container)
public class MusicListView extends BaseInnerView<BaseViewModel> {

    @BindViewId(id = R.id.video_bgm_recycler_view)
    private RecyclerView bgmRecyclerView;

    /**
     * Position of the selected entry in the MusicRv list, or -1 for none; the click handler and
     * onMusicSelectEvent keep it in step with each Music's isSelect flag.
     */
    private int selectedIndex = -1;

    @Override
    public void onShow() {
        super.onShow();
        // The registration made here is undone in both onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
        ArrayList<Music> bgms = getArgumentsSafe()
            .getParcelableArrayList("bgmList");
        if (ListUtils.isListNotEmpty(bgms)) {
            // If several entries are flagged as selected, the last one wins; with a null or empty
            // list the index keeps its previous value.
            for (int i = 0; i < bgms.size(); i++) {
                if (bgms.get(i).isSelect) {
                    selectedIndex = i;
                }
            }
        }
        // The key MusicRv first receives the binder and then the list; every later update stores a
        // list under the same key again.
        presenter.set("MusicRv", createMusicListBinder());
        presenter.set("MusicRv", bgms);
    }

    private RecyclerBinder<Music> createMusicListBinder() {
        // Each cell is bound by a single data binder with no view binder.
        return new RecyclerBinder.Builder<Music>()
            .setRecyclerView(bgmRecyclerView)
            .setLayoutManager(new GridLayoutManager(getEasyFragmentActivity(), 3))
            .addItemBinder(R.layout.item_bgm_select_layout, null,
                (RecyclerView view, RecyclerBinder.DataHolder dataHolder, Music item, int pos) -> {
                    if (item != null) {
                        View itemView = dataHolder.getItemView();
                        View emptyView = itemView.findViewById(R.id.no_bgm_view);
                        View bgmDownloadLayout = itemView.findViewById(R.id.bgm_download_layout);
                        View musicDownloadView = itemView.findViewById(R.id.music_download_view);
                        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.iv_music_download_progressbar);
                        //不选音乐和有音乐
                        if (1 == item.source) {
                            // Source 1 is the no-music entry: only its empty view shows, with the
                            // select background when it is chosen.
                            emptyView.setVisibility(View.VISIBLE);
                            bgmDownloadLayout.setVisibility(View.GONE);
                            if (item.isSelect) {
                                emptyView.setBackgroundResource(R.drawable.music_select_bg);
                            } else {
                                emptyView.setBackgroundColor(getResources().getColor(R.color.default_main_color02));
                            }
                        } else {
                            // Any other source is a real track: title and description show, or
                            // blank when empty, and the download area follows downloadState.
                            emptyView.setVisibility(View.GONE);
                            bgmDownloadLayout.setVisibility(View.VISIBLE);
                            musicDownloadView.setVisibility(View.VISIBLE);
                            String music_title = item.title;
                            dataHolder.setData(R.id.music_title, TextUtils.isEmpty(music_title) ? "" : music_title);
                            String music_studio = item.desc;
                            dataHolder.setData(R.id.music_studio, TextUtils.isEmpty(music_studio) ? "" : music_studio);
                            int state = item.downloadState;
                            if (item.isSelect) {
                                bgmDownloadLayout.setBackgroundResource(R.drawable.music_select_bg);
                                // For a selected track the download button is hidden first, and
                                // only state 0 shows it again.
                                musicDownloadView.setVisibility(View.GONE);
                                if (state == 0) { //未下载
                                    dataHolder.setData(R.id.iv_download, R.drawable.ic_music_download);
                                    musicDownloadView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.GONE);
                                } else if (state == 1) { //下载中
                                    progressBar.setVisibility(View.VISIBLE);
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.GONE);
                                } else if (state == 2) { //已完成
                                    ((ImageView) dataHolder.findView(R.id.iv_music_download_complete)).setImageResource(R.drawable.ic_music_download_complete);
                                    // A selected, finished track uses a different completion icon
                                    // from an unselected one.
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.VISIBLE);
                                    musicDownloadView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    // An unknown state only logs and leaves the views as they
                                    // were.
                                    EasyFragmentLogger.debug("--> Unknown state");
                                }
                            } else {
                                // Unselected tracks use the plain background colour and set each
                                // download view explicitly for states 0 to 2.
                                bgmDownloadLayout.setBackgroundColor(getResources().getColor(R.color.default_main_color02));
                                if (state == 0) { //未下载
                                    dataHolder.setData(R.id.iv_download, R.drawable.ic_music_download);
                                    musicDownloadView.setVisibility(View.VISIBLE);
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else if (state == 1) { //下载中
                                    musicDownloadView.setVisibility(View.GONE);
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                } else if (state == 2) { //已完成
                                    dataHolder.setData(R.id.iv_music_download_complete, R.drawable.ic_music_download_normal);
                                    dataHolder.findView(R.id.iv_music_download_complete).setVisibility(View.VISIBLE);
                                    musicDownloadView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    EasyFragmentLogger.debug("--> Unknown state");
                                }
                            }
                        }
                    }
                })
            .setClickListener((view, data, position) -> {
                // Tapping the entry that is already selected does nothing: no download starts and
                // no event is posted.
                if (position == selectedIndex) {
                    selectedIndex = position;
                    return;
                }
                List<Music> bgms;
                // Reads back the list last stored under MusicRv, holding the same objects the grid
                // shows, so the flag changes below edit them in place.
                bgms = (List<Music>) presenter.get("MusicRv");
                if (selectedIndex != -1) {
                    // The old entry is cleared first so at most one entry has isSelect set after
                    // the click.
                    bgms.get(selectedIndex).isSelect = false;
                }

                selectedIndex = position;
                Music bgm = bgms.get(position);
                bgm.isSelect = true;
                //下载资源文件
                if (bgm.downloadState == 0) {
                    // State moves to 1 before the download starts, so selecting this track again
                    // later does not start a second download.
                    bgm.downloadState = 1;
                    EasyFragmentLogger.debug("-->开始下载音乐： " + data.toString());
                    AppDownloader.download(data);
                }
                presenter.set("MusicRv", bgms);
                // This view is itself registered for Music, so the event also reaches
                // onMusicSelectEvent here. That handler finds the Music in the list and only logs.
                EventBus.getDefault().post(bgm);
                EasyFragmentLogger.debug("onClick %d %d %s", position, bgm.id, bgm.title);
            }).build();

    }

    public static MusicListView newInstance(ArrayList<Music> bgms) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bgmList", bgms);
        MusicListView bgmListFragment = new MusicListView();
        bgmListFragment.setArguments(bundle);
        return bgmListFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSelectEvent(Music music) {
        // If List.contains finds the Music in this list, the handler only logs. Any other Music
        // clears every isSelect flag here and resets selectedIndex to -1, so a choice made
        // elsewhere deselects this grid.
        if (null != music) {
            EasyFragmentLogger.debug("-->音乐： " + music.toString());
            List<Music> bgms = (List<Music>) presenter.get("MusicRv");
            if (bgms.contains(music)) {
                EasyFragmentLogger.debug("com.welvitix", "当前页面");
            } else { //取消选择音乐
                List<Music> musicList = new ArrayList<>();
                for (Music data : bgms) {
                    data.isSelect = false;
                    musicList.add(data);
                }
                presenter.set("MusicRv", musicList);
                selectedIndex = -1;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDownloadEvent(MusicHolder musicHolder) {
        // The event's url must not be null, since equals is called on it.
        String url = musicHolder.getMusic().url;
        String localPath = musicHolder.getMusic().localPath;
        int id = musicHolder.getMusic().id;
        List<Music> bgms = (List<Music>) presenter.get("MusicRv");
        for (int pos = 0; pos < bgms.size(); pos++) {
            Music data = bgms.get(pos);
            // Matches by url, so every entry with that url gets the new local path and state 2.
            if (url.equals(data.url)) {
                EasyFragmentLogger.debug("-->update:" + data.url);
                data.localPath = localPath;
                data.downloadState = 2;
                bgms.set(pos, data);
            }
        }
        // The list is stored again even when no entry matched.
        presenter.set("MusicRv", bgms);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyFragmentLogger.debug("onDestroy");
        // Unregisters so events stop reaching this view once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EasyFragmentLogger.debug("onDestroyView");
        // Unregisters when the views are torn down, so handlers no longer run against a detached
        // grid.
        EventBus.getDefault().unregister(this);
    }

}
