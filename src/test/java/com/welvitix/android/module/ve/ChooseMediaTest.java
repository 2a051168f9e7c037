/*
 * Drives the app from the home page through the record page to the media chooser, once for a video
 * and once for a picture. The media store it reads is an in-process provider that returns one
 * fixed row for each media query. Both tests go through choose(), which registers the provider,
 * starts MainActivity, waits for the video-edit gate and clicks through the pages. Between clicks
 * it polls with await(), which advances the main looper. The static video and image paths are read
 * by the provider at query time, so its rows point at the same files the assertions compare
 * against.
 */
package com.welvitix.android.module.ve;

import static com.welvitix.android.module.ve.VideoEditorTest.deliverUrl;
import static com.welvitix.android.module.ve.VideoEditorTest.deviceVideo;
import static com.welvitix.android.module.ve.VideoEditorTest.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.VideoEditGate;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.release.view.PictureEditReleaseView;
import com.welvitix.android.module.ve.view.ChooseMediaView;
import com.welvitix.android.module.ve.view.VideoEditHomeView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.neevek.android.lib.easyfragment.FragmentStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Choosing media from the home page's record button: the record page's edit button lists the
 * media store's videos and one opens the editor; its picture button lists the images and one
 * opens picture publish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class ChooseMediaTest {

    /**
     * Set by choose() from deviceVideo() before the chooser queries, so the provider's video row
     * and the assertion read the same path; it is null until then.
     */
    static String video;
    /**
     * Not final: CoverPageTest replaces it with the path of a picture it writes, and the provider
     * picks up the new value on its next query.
     */
    static String image = "/sdcard/DCIM/shot.png";

    /** The device's media store: one video and one image, no thumbnails made. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Builds a cursor with exactly the requested columns. Only URIs whose path ends in /media
         * get a row, so any other path yields an empty cursor. The word video anywhere in the path
         * selects the video row over the image row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/media")) {
                boolean isVideo = uri.getPath().contains("video");
                // Filled in projection order, so the row lines up with whatever columns the
                // chooser asked for, whatever their order.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    switch (projection[i]) {
                        // Video and image rows carry the same id, since each query returns just
                        // one row.
                        case MediaStore.MediaColumns._ID: row[i] = 7; break;
                        case MediaStore.MediaColumns.DATA: row[i] = isVideo ? video : image; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[i] = "video/mp4"; break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = isVideo ? "clip.mp4" : "shot.png"; break;
                        // Every other requested column gets the same long value.
                        default: row[i] = 1500000000000L;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Reports the provider as loaded. The write methods below change nothing and report null
         * or zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aChosenVideoOpensTheEditor() throws Exception {
        // The record page's edit-video button leads to the video list, and choose() clicks the
        // item at position 1.
        FragmentStack pages = choose(R.id.tv_edit_video);
        // the editor asks first whether to edit the video or publish it as it is
        assertTrue(pages.getTopFragment() instanceof DialogView);
        // The editor page sits one index below the dialog on top of the stack.
        VideoEditHomeView editor = (VideoEditHomeView) pages.getFragmentAt(pages.getTopIndex() - 1);
        assertEquals(video, editor.getArguments().getString("arg_video_path"));
    }

    @Test
    public void aChosenImageOpensPicturePublish() throws Exception {
        FragmentStack pages = choose(R.id.tv_publish_pic);
        // The message shows the page actually on top if the wrong one opened.
        assertTrue(String.valueOf(pages.getTopFragment()), pages.getTopFragment() instanceof PictureEditReleaseView);
        assertEquals(image, pages.getTopFragment().getArguments().getString("image_path"));
    }

    /** Home's record button, then the record page's button, then the listed media. */
    private static FragmentStack choose(int button) throws Exception {
        // Copies the bundled clip and registers its metadata, so the provider's video row names a
        // real file.
        video = deviceVideo();
        // Registers the provider under the media authority, so the chooser's queries reach it;
        // this must happen before the chooser lists media.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentStack pages = controller.get().getFragmentStack();
        waitFor(VideoEditGate::isEnabled);
        // A one-element array lets the lambda hand the found button out, since a local variable
        // cannot be assigned inside it.
        View[] record = new View[1];
        // The view tree is searched again on each poll, because the home page may not have built
        // its view or its Record button yet.
        await(pages, () -> (record[0] = recordButton(pages.getTopFragment().getView())) != null);
        record[0].performClick();
        // Waits for the page the record button opened to show the requested button.
        await(pages, () -> pages.getTopFragment().getView() != null
                && pages.getTopFragment().getView().findViewById(button) != null);
        pages.getTopFragment().getView().findViewById(button).performClick();
        await(pages, () -> pages.getTopFragment() instanceof ChooseMediaView && pages.getTopFragment().getView() != null);
        RecyclerView list = pages.getTopFragment().getView().findViewById(R.id.rv_media);
        // Waits until the list has laid out a holder at adapter position 1, the item the test
        // clicks.
        await(pages, () -> {return list.findViewHolderForAdapterPosition(1) != null;});
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Leaving the chooser means the choice has been handed on to the next page.
        await(pages, () -> !(pages.getTopFragment() instanceof ChooseMediaView));
        // Any page started by URL as an activity intent is passed to the running activity, so it
        // is on the stack before the caller inspects it.
        deliverUrl(controller);
        return pages;
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round advances the main looper 50 ms and
     * sleeps 20 ms, so background threads can progress too. On timeout, the assertion fails and
     * names the page on top.
     */
    private static void await(FragmentStack pages, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting on " + pages.getTopFragment(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search for the first Button whose text is exactly Record. contentEquals compares
     * against the CharSequence text, so styled text still matches. Returns null for a null view or
     * when nothing matches.
     */
    private static View recordButton(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof Button && "Record".contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = recordButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
