/*
 * Opens the music page directly with a one-clip preview of the device video and waits for playback
 * progress. It then waits for the music list to reach six entries and picks first a bundled track,
 * then a backend track. The page's view model is reached by reflection through its presenter, and
 * each pick is read from the preview's backgroundMusic. The second pick counts as done once that
 * field holds a different object.
 */
package com.welvitix.android.module.ve;

import static com.welvitix.android.module.ve.VideoEditorTest.deviceVideo;
import static com.welvitix.android.module.ve.VideoEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.view.VideoEditMusicView;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The music page the editor's next button opens plays the video with its progress and lists no
 * music, the bundled tracks and the backend's (/post/listBgMusic); a bundled track is set at once,
 * a backend track once downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class MusicPageTest {

    @Test
    public void theVideoPlaysWithItsProgressABundledTrackIsSetAtOnceAndABackendTrackOnceDownloaded() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoClip clip = new VideoClip();
        // A clip from 0 to 5 inside the 20000 ms the device video reports.
        clip.range = new float[]{0f, 5f};
        VideoPreview preview = new VideoPreview();
        preview.videoPath = deviceVideo();
        preview.videoClips = new ArrayList<>(Collections.singletonList(clip));
        VideoEditRouter.openMusicEdit(activity, preview);
        // Waits until the music page is on top with its view built, so the cast and the lookups
        // below are valid.
        ReleasePageTest.top(activity.getFragmentStack(), VideoEditMusicView.class);
        VideoEditMusicView page = (VideoEditMusicView) activity.getFragmentStack().getTopFragment();
        VideoEditViewModel model = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(page, "presenter"), "getViewModel");
        ProgressBar progress = page.getView().findViewById(R.id.pb_video_process);
        // Progress above zero shows the player has started and the page is reporting it.
        waitFor(() -> progress.getProgress() > 0);
        assertTrue(progress.getProgress() > 0);
        // no music, three bundled, then the backend's first two (the first call may take a while);
        // the backend's tracks come in a new list page, so the list is looked up again each time
        waitFor(() -> {
            RecyclerView shown = page.getView().findViewById(R.id.video_bgm_recycler_view);
            return shown.getAdapter() != null && shown.getAdapter().getItemCount() == 6;
        }, 20000);
        RecyclerView list = page.getView().findViewById(R.id.video_bgm_recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());

        // Position 1 is the first bundled track: 0 is no music, 1 to 3 are bundled, and 4 and 5
        // come from the backend.
        click(list, 1);
        Music bundled = model.getVideoPreview().backgroundMusic;
        // Checks the source value recorded for a bundled pick, and that a player was created for
        // it at once.
        assertEquals(2, bundled.source);
        assertTrue(ReflectionHelpers.getField(page, "musicPlayer") != null);

        // Position 4 is the backend's first track.
        click(list, 4);
        // An identity comparison: the wait ends when backgroundMusic is replaced by another
        // object.
        waitFor(() -> model.getVideoPreview().backgroundMusic != bundled);
        Music downloaded = model.getVideoPreview().backgroundMusic;
        assertEquals("Morning Run", downloaded.title);
        assertEquals(2, downloaded.downloadState);
        // The downloaded file must exist and be non-empty; length() is 0 for a missing file.
        assertTrue(new File(downloaded.localPath).length() > 0);
    }

    /**
     * Waits for the row to be bound, clicks it, then runs the main looper so the click's posted
     * work finishes before the caller reads the model.
     */
    private static void click(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
