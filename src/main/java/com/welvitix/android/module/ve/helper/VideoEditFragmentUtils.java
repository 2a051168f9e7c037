/*
 * Helpers that trim the video-edit flow's pages from the fragment stack, matching them by view
 * class. One method pops back past the whole flow. The other two remove pages in place and differ
 * only in which page types they treat as editing pages.
 */
package com.welvitix.android.module.ve.helper;

import com.welvitix.android.module.ve.view.MusicListView;
import com.welvitix.android.module.ve.view.VideoEditCoverView;
import com.welvitix.android.module.ve.view.VideoEditGenerateView;
import com.welvitix.android.module.ve.view.VideoEditHomeView;
import com.welvitix.android.module.ve.view.VideoEditMusicView;
import com.welvitix.android.module.ve.view.VideoEditReleaseView;
import com.welvitix.android.module.ve.view.VideoEditShareView;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.EasyFragmentActivity;
import net.neevek.android.lib.easyfragment.FragmentStack;

public class VideoEditFragmentUtils {

    public static void navigateBackOverVideoEdit(EasyFragmentActivity activity) {
        if (activity != null) {
            FragmentStack fragmentStack = activity.getFragmentStack();
            int fragmentSize = fragmentStack.size();
            // Counts matching pages anywhere in the stack, then pops that many from the top. This
            // lands just below the flow only when its pages are the topmost entries. For example,
            // [A, B, VideoEditHomeView, VideoEditMusicView, MusicListView] counts 3 and leaves B
            // on top.
            int backCount = 0;
            for (int i = 0; i < fragmentSize; i++) {
                EasyFragment f = fragmentStack.getFragmentAt(i);
                if (f instanceof VideoEditHomeView
                        || f instanceof VideoEditMusicView
                        || f instanceof VideoEditCoverView
                        || f instanceof VideoEditGenerateView
                        || f instanceof VideoEditReleaseView
                        || f instanceof VideoEditShareView
                        || f instanceof MusicListView) {
                    ++backCount;
                }
            }
            fragmentStack.pop(backCount, false, net.neevek.android.lib.easyfragment.FragmentStack.Animation.FROM_LEFT);
        }
    }

    /**
     * Removes home, music, cover, generate and music-list pages, and keeps release and share
     * pages.
     */
    public static void removeVideoEditFragments(EasyFragmentActivity activity) {
        if (activity != null) {
            FragmentStack fragmentStack = activity.getFragmentStack();
            int fragmentSize = fragmentStack.size();
            // 逆序删除
            for (int i = fragmentSize; i >= 0 ; i--) {
                // Going from the end toward index 0 means each removeAt shifts only entries that
                // were already visited.
                EasyFragment f = fragmentStack.getFragmentAt(i);
                if (f instanceof VideoEditHomeView
                        || f instanceof VideoEditMusicView
                        || f instanceof VideoEditCoverView
                        || f instanceof VideoEditGenerateView
                        || f instanceof MusicListView) {
                    fragmentStack.removeAt(i);
                }
            }
        }
    }

    /**
     * Also keeps the generate page, so only home, music, cover and music-list pages are removed.
     */
    public static void removeEditPageFragments(EasyFragmentActivity activity) {
        if (activity != null) {
            FragmentStack fragmentStack = activity.getFragmentStack();
            int fragmentSize = fragmentStack.size();
            // 逆序删除
            for (int i = fragmentSize; i >= 0; i--) {
                EasyFragment f = fragmentStack.getFragmentAt(i);
                if (f instanceof VideoEditHomeView
                        || f instanceof VideoEditMusicView
                        || f instanceof VideoEditCoverView
                        || f instanceof MusicListView) {
                    fragmentStack.removeAt(i);
                }
            }
        }
    }

}
