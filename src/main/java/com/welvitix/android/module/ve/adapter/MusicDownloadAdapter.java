/*
 * Pages a list of music lists through a FragmentStatePagerAdapter, showing one MusicListView
 * fragment per inner list. The pager calls instantiateItem, which makes each page show itself as
 * soon as its view is created. It calls setPrimaryItem to record the visible page in
 * musicListView. The cover and uncover lifecycle callbacks are then forwarded to that page alone,
 * while onShown and onHidden do nothing.
 */
package com.welvitix.android.module.ve.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.view.MusicListView;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.LifecycleAwareObject;

public class MusicDownloadAdapter extends FragmentStatePagerAdapter implements LifecycleAwareObject {
    private List<ArrayList<Music>> musicLists;
    /**
     * Holds the page last passed to setPrimaryItem. It is null until the pager first sets a page,
     * and until then the four cover callbacks do nothing.
     */
    MusicListView musicListView;

    public MusicDownloadAdapter(final FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the list reference as given; getCount and getItem read it directly on every call.
     */
    public void setMusicLists(final List<ArrayList<Music>> musicLists) {
        this.musicLists = musicLists;
    }

    @Override
    public Fragment getItem(final int i) {
        // This local variable leaves the field untouched; only setPrimaryItem changes which page
        // is tracked.
        final MusicListView musicListView = MusicListView.newInstance(musicLists.get(i));
        return musicListView;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero pages, so the pager shows nothing before
        // setMusicLists is called.
        return musicLists == null ? 0 : musicLists.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final EasyFragment fragment = (EasyFragment) super.instantiateItem(container, position);
        // The flag is set on whatever fragment super returns, whether it is newly created or an
        // existing one.
        fragment.setShouldCallOnShownOnViewCreated(true);
        return fragment;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        musicListView = (MusicListView) object;
        super.setPrimaryItem(container, position, object);
    }

    public MusicListView getMusicListView() {
        return musicListView;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onCover() {
        final EasyFragment currentFragment = getMusicListView();
        if (currentFragment != null) {
            currentFragment.onCover();
        }
    }

    @Override
    public void onCovered() {
        final EasyFragment currentFragment = getMusicListView();
        if (currentFragment != null) {
            currentFragment.onCovered();
        }
    }

    @Override
    public void onUncover() {
        final EasyFragment currentFragment = getMusicListView();
        if (currentFragment != null) {
            currentFragment.onUncover();
        }
    }

    @Override
    public void onUncovered() {
        final EasyFragment currentFragment = getMusicListView();
        if (currentFragment != null) {
            currentFragment.onUncovered();
        }
    }
}
