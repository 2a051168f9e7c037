// Stands for the pixels of a frame that the screen mirror posted into an image reader: the
// host's reader gives an image without planes, so its one RGBA plane here holds the mirrored
// screen, filled with the mirror's colour.
package capture;

import android.media.Image;
import android.media.ImageReader;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    private Image image;

    @Implementation
    protected synchronized Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage)
            throws ClassNotFoundException {
        int width = image.getWidth();
        int height = image.getHeight();
        // numPlanes and readerFormat are ignored: one RGBA plane of 4 bytes per pixel, filled with
        // SCREEN_COLOR, is always built. On a device, the planes hold the frame's real pixels in
        // the reader's own format.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        int color = ShadowMediaProjection.SCREEN_COLOR;
        while (pixels.hasRemaining()) {
            pixels.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) 0xFF);
        }
        pixels.rewind();
        Class<?> surfaceImage = Class.forName(ImageReader.class.getName() + "$SurfaceImage");
        Class<?> plane = Class.forName(surfaceImage.getName() + "$SurfacePlane");
        Object planes = Array.newInstance(plane, 1);
        Array.set(planes, 0, ReflectionHelpers.callConstructor(plane,
                ClassParameter.from(surfaceImage, image), ClassParameter.from(int.class, width * 4),
                ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, pixels)));
        return planes;
    }
}
