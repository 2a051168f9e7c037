// Stands for the device's screen capture: the projection token that the system's capture consent
// page hands out when the user agrees, and the mirroring of the screen into a virtual display's
// surface (the host shows one plain frame, posted when the display is made).
package capture;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    /** The colour of the screen the host mirrors. */
    public static final int SCREEN_COLOR = Color.rgb(0x3F, 0x51, 0xB5);

    @RealObject
    private MediaProjection realProjection;

    /** The result data of the consent page: a live projection token. */
    public static Intent consent() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "screen capture";
                        // Any other call on the token, such as start or stop, does nothing here
                        // and returns false, 0 or null. The system's projection service acts on
                        // those calls.
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    }
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi,
            int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = reflector(ProjectionReflector.class, realProjection)
                .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        // The surface gets a single solid frame of SCREEN_COLOR when the display is made, and
        // nothing after it. On a device, the system keeps mirroring the real screen into the
        // surface for as long as the display lives.
        if (surface != null) {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(SCREEN_COLOR);
            surface.unlockCanvasAndPost(canvas);
        }
        return display;
    }

    /** As on a device: only apps that target Android 14 or later must register a callback first. */
    @Implementation
    protected boolean shouldMediaProjectionRequireCallback() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                > Build.VERSION_CODES.TIRAMISU;
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler);
    }
}
