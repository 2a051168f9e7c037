/*
 * Boots MainActivity, advances the main clock, prints the top page's class and every visible text,
 * and renders the decor view into a PNG file. settle and texts are public so other tests can reuse
 * them: settle to let timed work run, texts to read what a page shows.
 */
package com.welvitix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitix.android.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend stand-in on 127.0.0.1 (BackendFirst), then MainApplication and the launcher
 * activity under Robolectric; prints the texts the first screen shows and saves it as
 * target/screen.png. Run it with
 *
 *     mvn -q -o test -Dtest=AppStart
 *
 * (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume before the clock is moved on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of main-looper time, taken as 30 steps of 100 ms.
        settle(3000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("page: " + activity.getFragmentStack().getTopFragment().getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        File png = new File("target/screen.png");
        // The bitmap takes the decor view's laid-out size. The qualifiers describe a 360 × 640 dp
        // screen at twice density, which is 720 × 1280 pixels. Native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /**
     * Lets the app's threads and the backend answer for about a second, moving the main clock
     * {@code millis} on in steps, as the screen's own delayed work expects.
     */
    public static void settle(long millis) throws InterruptedException {
        // Each step sleeps 20 ms of real time for other threads, then runs the main-looper tasks
        // due within the next 100 ms. Steps round up, so 3000 gives 30 steps and 250 gives 3.
        for (long step = 0; step < millis; step += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The texts on screen, in the order of the view tree.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also looks at ancestors, so a view under a hidden parent is skipped together
        // with all its children.
        if (!view.isShown()) {
            return;
        }
        // A text view counts only when some part of it lies in the visible area. Its text is
        // trimmed, and blank texts are dropped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
