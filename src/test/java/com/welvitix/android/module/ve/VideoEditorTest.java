/*
 * Holds the helpers the other page tests import, plus tests of the editor page itself.
 * deviceVideo() copies the bundled raw clip into the files directory and registers its size,
 * duration and a time-0 frame with the metadata shadow. waitFor() polls while advancing the main
 * looper. deliverUrl() forwards started intents that carry data to the running MainActivity.
 * openEditor() chains these to open the editor by URL and accept its first dialog. The tests cover
 * playback and the thumbnail strip, the filter and trim handed to the music page, the six-clip
 * limit, and the generate page writing its output file.
 */
package com.welvitix.android.module.ve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.VideoEditGate;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.view.VideoEditHomeView;
import com.welvitix.android.module.ve.view.VideoEditMusicView;
import com.welvitix.android.module.ve.widget.RangeSeekBar;

import cn.uc.librendr.lib.jni.FilterSetId;

import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.release.internal.util.CoverFiles;
import com.welvitix.android.module.ve.view.VideoEditReleaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import net.neevek.android.lib.easyfragment.EasyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class VideoEditorTest {

    /**
     * A video of the device: the bundled clip, with what the platform tells of it.
     */
    static String deviceVideo() throws Exception {
        // Always the same file name, so each call overwrites the last copy; REPLACE_EXISTING keeps
        // Files.copy from throwing when the file already exists.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ending)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String path = file.getAbsolutePath();
        // The shadow answers metadata by path, so the registration uses the exact absolute path
        // that is returned and later opened.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // Duration in milliseconds; the editor's progress bar takes it as its maximum, as the
        // first test checks.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2266AA);
        // Only time 0 gets a frame here; callers that need more register them, as the cover test
        // does.
        ShadowMediaMetadataRetriever.addFrame(path, 0L, frame);
        return path;
    }

    /**
     * At most 200 rounds of a 10 ms real sleep plus 50 ms of looper time: about two seconds of
     * wall time and ten seconds of simulated time. It returns quietly on timeout, so callers
     * assert afterwards.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Waits as above, again and again, for up to this much real time (a first backend call or a
     * whole upload can take longer than one wait).
     */
    static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        // With millis 30000, the inner wait repeats until the condition holds or 30 seconds of
        // real time pass; like the inner wait, it never fails by itself.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            waitFor(done);
        }
    }

    /**
     * A page URL starts the single-task MainActivity again: the running one gets it.
     */
    static void deliverUrl(ActivityController<MainActivity> controller) {
        Intent intent;
        // Drains every activity start the app has queued. Only intents with a data URI go to the
        // running activity as new intents; the rest are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getData() != null) {
                controller.newIntent(intent);
            }
        }
        // Runs what the new intents posted, so the page is on the stack before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the editor on the device video by its URL and answers its first question (edit the
     * video, or publish it as it is) with Yes, edit; gives the editor page.
     */
    static EasyFragment openEditor(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.get();
        // Waits for the edit gate; the assertion turns a wait that ran out into a clear failure.
        waitFor(VideoEditGate::isEnabled);
        assertTrue(VideoEditGate.isEnabled());
        // deliverUrl then passes any URL intent that was started to the running activity.
        VideoEditRouter.openHome(deviceVideo(), "");
        deliverUrl(controller);
        EasyFragment question = activity.getFragmentStack().getTopFragment();
        assertTrue(question instanceof DialogView);
        assertEquals("Edit this video before you publish it? No publishes it as it is.",
                ((TextView) question.getView().findViewById(R.id.tv_title)).getText().toString());
        // The Yes answer is found by the id tv_cancel, and its text is checked before clicking.
        TextView yes = question.getView().findViewById(R.id.tv_cancel);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentStack().getTopFragment();
    }

    @Test
    public void editorPlaysTheVideoWithItsProgressAndFillsItsThumbnailStrip() throws Exception {
        // Makes sure the shared in-process backend exists before the pages open.
        BackendServer.shared();
        EasyFragment top = openEditor(Robolectric.buildActivity(MainActivity.class).setup());
        assertTrue(String.valueOf(top), top instanceof VideoEditHomeView);

        ProgressBar progress = top.getView().findViewById(R.id.pb_video_process);
        waitFor(() -> progress.getProgress() > 0);
        // The maximum equals the 20000 ms duration deviceVideo() registered.
        assertEquals(20000, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        RecyclerView frames = top.getView().findViewById(R.id.rv_video_frame_list);
        // More than one item shows the strip filled beyond a single thumbnail.
        waitFor(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() > 1);
        assertTrue(frames.getAdapter().getItemCount() > 1);
    }

    @Test
    public void editorAppliesTheChosenFilterAndTrimsWithTheRangeBar() throws Exception {
        BackendServer.shared();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        EasyFragment top = openEditor(controller);
        RangeSeekBar bar = top.getView().findViewById(R.id.rangeSeedBar);
        // Waits until the bar is on screen, so its width and height are laid out for the touch
        // coordinates below.
        waitFor(() -> bar.isShown());
        float[] before = bar.getCurrentRange();

        // the user picks the second template, then drags the bar's left thumb to a tenth of it
        RecyclerView templates = top.getView().findViewById(R.id.rv_video_template_list);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The touch points treat half the bar's height as the inset at each end of the track. For
        // a bar 1000 wide and 40 high, the inset is 20, so from is 20 + 0.33 * 960 = 336.8 and to
        // is 20 + 0.1 * 960 = 116.
        float radius = bar.getHeight() / 2f;
        float from = radius + 0.33f * (bar.getWidth() - 2 * radius);
        float to = radius + 0.1f * (bar.getWidth() - 2 * radius);
        long now = SystemClock.uptimeMillis();
        // A down, move and up at the bar's vertical middle drag the left thumb from about a third
        // of the track to a tenth.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, radius, 0));
        float[] trimmed = bar.getCurrentRange();
        // Only the left end moves, so the start drops while the end, checked later, stays as
        // before.
        assertTrue(trimmed[0] < before[0]);

        // what the editor holds goes on to the next page
        top.getView().findViewById(R.id.tv_next_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EasyFragment next = activity.getFragmentStack().getTopFragment();
        assertTrue(String.valueOf(next), next instanceof VideoEditMusicView);
        VideoPreview preview = next.getArguments().getParcelable("arg_video_preview");
        VideoClip clip = preview.videoClips.get(0);
        // Picking the second template sets the clip's filter to FILTER_SET_AMAZING's ordinal.
        assertEquals(FilterSetId.FILTER_SET_AMAZING.ordinal(), clip.filter);
        assertEquals(trimmed[0], clip.range[0], 0.001f);
        assertEquals(before[1], clip.range[1], 0.001f);
    }

    @Test
    public void plusTabAddsClipsUpToSixThenRefusesWithAToast() throws Exception {
        BackendServer.shared();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        EasyFragment top = openEditor(controller);
        RangeSeekBar bar = top.getView().findViewById(R.id.rangeSeedBar);
        waitFor(() -> bar.isShown());

        // the user taps the plus tab five times, then once more
        ViewGroup tabs = top.getView().findViewById(R.id.layout_tab_item);
        // The first tab plus five taps make six tabs; the tap after them is the one refused.
        for (int i = 0; i < 5; i++) {
            top.getView().findViewById(R.id.tv_tab_plus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, tabs.getChildCount());
        // No toast with the limit text has been shown before the refused tap.
        assertFalse(RuntimeEnvironment.getApplication().getString(R.string.video_edit_add_tab_max_fail_text)
                .equals(ShadowToast.getTextOfLatestToast()));
        top.getView().findViewById(R.id.tv_tab_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_edit_add_tab_max_fail_text),
                ShadowToast.getTextOfLatestToast());
        // The refused tap adds no tab.
        assertEquals(6, tabs.getChildCount());
        // the six clips are what the editor hands to the next page
        top.getView().findViewById(R.id.tv_next_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoPreview preview = activity.getFragmentStack().getTopFragment().getArguments().getParcelable("arg_video_preview");
        assertEquals(6, preview.videoClips.size());
    }

    @Test
    public void generateWritesTheVideoThroughTheMuxerAndOpensRelease() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        VideoClip clip = new VideoClip();
        // A clip from 1 to 4 of the bundled video.
        clip.range = new float[]{1f, 4f};
        VideoPreview preview = new VideoPreview();
        preview.videoPath = deviceVideo();
        preview.videoClips = new ArrayList<>(Collections.singletonList(clip));
        // Deleted first, so the length compared below can only come from this run's output.
        File output = new File(CoverFiles.getVideoDirectory(), "ve_output.mp4");
        output.delete();

        VideoEditRouter.openGenerate(activity, preview);
        shadowOf(Looper.getMainLooper()).idle();
        // The release page opens only after generation, so its arrival marks the output as
        // written.
        waitFor(() -> activity.getFragmentStack().getTopFragment() instanceof VideoEditReleaseView);

        assertTrue(activity.getFragmentStack().getTopFragment() instanceof VideoEditReleaseView);
        // The output must be exactly as long as the bundled source file.
        assertEquals(new File(preview.videoPath).length(), output.length());
    }
}
