// Stand-in for the device's GL thread under Robolectric, the app's host here (listed in
// robolectric.properties): GLSurfaceView gets a surface once it is attached, and the renderer's
// onSurfaceCreated, onSurfaceChanged and onDrawFrame, and queued events, run on the main looper
// (no GL context; the renderer stand-in draws nothing).
package librendr;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {

    private static final long FRAME_MS = 33;

    @RealObject
    private GLSurfaceView view;
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean hasSurface;
    private boolean paused;
    private boolean frameScheduled;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // a view posts its runnables once it is attached to a window, which is when the surface
        // comes
        view.post(this::createSurface);
    }

    private void createSurface() {
        if (renderer == null || hasSurface) {
            return;
        }
        hasSurface = true;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        requestRender();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (hasSurface && !frameScheduled) {
            frameScheduled = true;
            glThread.postDelayed(this::drawFrame, FRAME_MS);
        }
    }

    private void drawFrame() {
        frameScheduled = false;
        if (!hasSurface || paused) {
            return;
        }
        renderer.onDrawFrame(null);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        glThread.post(r);
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        requestRender();
    }
}
