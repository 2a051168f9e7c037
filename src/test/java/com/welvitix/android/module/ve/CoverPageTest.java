/*
 * Opens the cover page directly through VideoEditRouter with a one-clip preview. It checks that
 * the view model's cover bitmap and the page's cover image stay the same object through three
 * changes: the first frame on opening, a frame picked by scrolling the strip, and a picture chosen
 * from the album. Frames come from the metadata shadow: deviceVideo() registers one at time 0, and
 * this test registers a red frame for every millisecond after it. The album step reuses
 * ChooseMediaTest's provider, with its image path pointed at a freshly written PNG.
 */
package com.welvitix.android.module.ve;

import static com.welvitix.android.module.ve.VideoEditorTest.deviceVideo;
import static com.welvitix.android.module.ve.VideoEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.view.ChooseMediaView;
import com.welvitix.android.module.ve.view.VideoEditCoverView;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cover page the music page's next button opens shows the video's first frame as the cover;
 * scrolling its frame strip picks the frame there as the video's cover, and a picture chosen from
 * the album becomes the cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class CoverPageTest {

    @Test
    public void theFrameStripAndTheAlbumPickTheCover() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoClip clip = new VideoClip();
        // The clip spans 0 to 20, the same span as the 20000 ms duration deviceVideo() registers.
        clip.range = new float[]{0f, 20f};
        VideoPreview preview = new VideoPreview();
        preview.videoPath = deviceVideo(); // its frame at 0 is blue; every later ms is red here
        Bitmap red = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Frame times are in microseconds, so ms * 1000 registers a red frame at each of the 20000
        // milliseconds from 1 ms to 20 s.
        for (long ms = 1; ms <= 20000; ms++) {
            ShadowMediaMetadataRetriever.addFrame(preview.videoPath, ms * 1000, red);
        }
        preview.videoClips = new ArrayList<>(Collections.singletonList(clip));
        VideoEditRouter.openCoverEdit(activity, preview);
        View page = ReleasePageTest.top(activity.getFragmentStack(), VideoEditCoverView.class);
        // The view model is reached by reflection, through the page's presenter field and its
        // getViewModel method.
        VideoEditViewModel model = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(
                activity.getFragmentStack().getTopFragment(), "presenter"), "getViewModel");
        ImageView cover = page.findViewById(R.id.iv_video_cover);
        // The cover is set asynchronously; the first one is the time-0 frame, which dominant()
        // reads as blue.
        waitFor(() -> model.getVideoPreview().coverBitmap != null);
        assertEquals(Color.BLUE, dominant(model.getVideoPreview().coverBitmap));
        // Same bitmap object, not just the same colour: the page shows exactly what the model
        // holds.
        assertEquals(model.getVideoPreview().coverBitmap, ((BitmapDrawable) cover.getDrawable()).getBitmap());

        RecyclerView strip = page.findViewById(R.id.rv_video_preview_bar);
        // Waits until the strip holds more than two items before scrolling it.
        waitFor(() -> strip.getAdapter().getItemCount() > 2);
        // Scrolling half the strip's width moves the pick away from time 0, so the frame found
        // there is a red one. Idling the looper lets the posted work run before the assertions.
        strip.scrollBy(strip.getWidth() / 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, dominant(model.getVideoPreview().coverBitmap));
        // video_cover marks a cover taken from the video's frames, as opposed to local_cover
        // below.
        assertEquals("video_cover", model.getVideoPreview().coverState);
        assertEquals(model.getVideoPreview().coverBitmap, ((BitmapDrawable) cover.getDrawable()).getBitmap());

        // the album's picture becomes the cover
        Bitmap blue = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The picture is written to the app's files directory, and its path becomes the provider's
        // image row.
        File picture = new File(activity.getFilesDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChooseMediaTest.image = picture.getAbsolutePath();
        // The provider reads image at query time, so the chooser's only image row now points at
        // this picture.
        Robolectric.buildContentProvider(ChooseMediaTest.MediaStoreProvider.class).create("media");
        page.findViewById(R.id.tv_select_from_album).performClick();
        RecyclerView media = ReleasePageTest.top(activity.getFragmentStack(), ChooseMediaView.class).findViewById(R.id.rv_media);
        waitFor(() -> media.findViewHolderForAdapterPosition(1) != null);
        media.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits on the cover state rather than the bitmap, since the bitmap already holds the red
        // frame.
        waitFor(() -> "local_cover".equals(model.getVideoPreview().coverState));
        assertEquals(Color.BLUE, dominant(model.getVideoPreview().coverBitmap));
        assertEquals(model.getVideoPreview().coverBitmap, ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }

    /** The frame's colour by its strongest channel (frames come through 16-bit pixels). */
    private static int dominant(Bitmap frame) {
        // The bitmaps are each filled with one colour, so the pixel at (1, 1) stands for the whole
        // frame. Returns RED when red outweighs blue, else BLUE, so a colour rounded through
        // 16-bit pixels still compares equal to Color.RED or Color.BLUE.
        int pixel = frame.getPixel(1, 1);
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
