/*
 * Drives native video playback with filter sets on a GLSurfaceView, linking the UI thread, the GL
 * thread and native callbacks. The native renderer is created on the GL thread in onSurfaceCreated
 * and is initialized there with the data source, or later through a queued event if setDataSource
 * is called after the surface exists. Filter choices made before that are queued and replayed
 * during init. Each onDrawFrame renders one frame and reports progress, and it stops continuous
 * drawing when the native side can go no further. Native events arrive through this object, which
 * forwards some of them to the user's listener with view.post.
 */
package cn.uc.librendr.lib.jni;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * video renderer with filter support
 */
public class VideoRenderer implements GLSurfaceView.Renderer, RenderEventListener {

    /**
     * Held weakly so the renderer does not keep the view alive; each use re-reads it and most
     * methods return early when it has been collected.
     */
    private WeakReference<GLSurfaceView> mGLSurfaceView;

    /**
     * Filter changes requested before the native handle exists; after a successful nativeInit,
     * init runs them in order on the GL thread and then clears the list.
     */
    private List<Runnable> mConfigureActionList = new ArrayList<>();

    /**
     * Zero until onSurfaceCreated creates the native renderer, and zero again once release has
     * run; isReady reports this, and setFilterSetId uses it to choose between queueing and
     * posting.
     */
    private long mNativeHandle;

    private String mDataSource;

    private RenderEventListener mRenderEventListener;

    public VideoRenderer(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = new WeakReference<>(glSurfaceView);

        // Requests an OpenGL ES 2 context with 8-bit RGBA and no depth or stencil buffer. Frames
        // are drawn only on request until play switches to continuous mode, and the context is
        // kept across onPause so the native GL state survives.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.setPreserveEGLContextOnPause(true);
    }

    /**
     * set video data source
     *
     * @param source  video data source
     */
    public void setDataSource(String source) {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view == null) {
            return;
        }
        // Locked together with onSurfaceCreated so init is not missed: if the handle already
        // exists, init is queued here; otherwise onSurfaceCreated later sees the stored source.
        synchronized (this) {
            mDataSource = source;
            if (mNativeHandle != 0) {
                view.queueEvent(() -> init());
            }
        }
    }

    /**
     * Set by seek and cleared by onReachSeekPoint; while it is true, progress reports from
     * onDrawFrame are dropped.
     */
    private boolean mHasPendingSeek;

    private void create(int width, int height) {
        // Sized from the view's width and height at the moment the surface is created;
        // onSurfaceChanged does not resize it.
        mNativeHandle = nativeCreate(width, height);
        if (mNativeHandle == 0) {
            throw new RuntimeException("failed to create VideoRenderer");
        }
    }

    private void init() {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view == null) return;

        // Runs on the GL thread. On failure only onError is posted: the queued configure actions
        // stay in the list and no native listener is registered.
        if (!nativeInit(mNativeHandle, mDataSource)) {
            if (mRenderEventListener != null) {
                view.post(() -> mRenderEventListener.onError(new IllegalStateException("failed to init VideoRenderer")));
            }
        } else {
            // configure
            for (Runnable action : mConfigureActionList) {
                // These run before the native listener is registered and before onReady is posted,
                // so the queued filter calls reach the native renderer first.
                action.run();
            }
            mConfigureActionList.clear();

            // Routes native events to this object's RenderEventListener methods, which decide what
            // is passed on to mRenderEventListener.
            nativeSetRenderEventListener(mNativeHandle, this);

            // init callback
            if (mRenderEventListener != null) {
                view.post(() -> {
                    mRenderEventListener.onReady();
                });
            }
        }
    }

    public void setAsOverlay(boolean asOverlay) {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view == null) {
            return;
        }
        // Android applies this Z-order only when it is set before the view's window is attached,
        // so call it early.
        view.setZOrderMediaOverlay(asOverlay);
    }

    public void setRenderEventListener(RenderEventListener listener) {
        mRenderEventListener = listener;
    }

    public boolean isReady() {
        return mNativeHandle != 0;
    }

    public void release() {
        if (mNativeHandle != 0) {
            GLSurfaceView view = mGLSurfaceView.get();
            if (view == null) {
                return;
            }

            // The native release is queued on the GL thread, where the handle was created, and the
            // handle is reset there so that isReady then returns false.
            view.onPause();
            view.queueEvent(() -> {
                nativeRelease(mNativeHandle);
                mNativeHandle = 0;
            });
        }
    }

    public boolean isPaused() {
        return nativeIsPaused(mNativeHandle);
    }

    public void pause() {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view != null) {
            // Returns to on-demand drawing so onDrawFrame stops being called repeatedly while
            // playback is paused.
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        nativePause(mNativeHandle);
    }

    public void play() {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view != null) {
            // Continuous mode makes GLSurfaceView call onDrawFrame repeatedly, which advances
            // playback.
            view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        nativePlay(mNativeHandle);
    }

    public void setFilterSetId(FilterSetId setId) {
        final int setIdCopy = setId.ordinal();
        // Clears before adding, so the chosen set replaces the current filters; addFilter only
        // adds.
        Runnable runnable = () -> {
            clearFilters();
            nativeAddFilterSet(mNativeHandle, setIdCopy);
        };
        if (mNativeHandle == 0) {
            // applied once the renderer is initialized
            mConfigureActionList.add(runnable);
        } else {
            mGLSurfaceView.get().queueEvent(runnable);
        }
    }

    /**
     * set the render looping mode
     *
     * @param looping  is back to the start point after render ends
     */
    public void setLooping(boolean looping) {
        nativeSetLooping(mNativeHandle, looping);
    }

    public void seek(long startTimeInMs, long endTimeInMs, boolean accurate) {
        // Passes waitReady as false, which reaches the native side as forceSync.
        this.seek(startTimeInMs, endTimeInMs, accurate, false);
    }

    /**
     * seek to target time
     *
     * @param startTimeInMs  default play start time, if looping, will back to this point
     * @param endTimeInMs  render's reach end time, will obey `looping` param when reach here
     * @param accurate  use accurate seek or not
     * @param waitReady  wait seek finish or return directly
     */
    public void seek(long startTimeInMs, long endTimeInMs, boolean accurate, boolean waitReady) {
        // This is set before the native call, so progress from frames rendered before the seek
        // point is hidden.
        mHasPendingSeek = true;
        nativeSeek(mNativeHandle, startTimeInMs, endTimeInMs, accurate, waitReady);
    }

    public int getDuration() { // in ms
        // Narrows the native long to int milliseconds.
        return (int) nativeGetDuration(mNativeHandle);
    }

    public int getProgress() {
        return (int) nativeGetLastPtsMsec(mNativeHandle);
    }

    /**
     * get desired FPS (frames per second)
     */
    public float getDesiredFps() {
        return nativeGetDesiredFps(mNativeHandle);
    }

    /**
     * get current FPS (which may be less than desired fps if system cannot reach target fps)
     */
    public float getCurrentFps() {
        return nativeGetCurrentFps(mNativeHandle);
    }

    public int getVideoWidth() {
        return nativeGetVideoWidth(mNativeHandle);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(mNativeHandle);
    }

    public int getFilterCount() {
        return nativeGetFilterCount(mNativeHandle);
    }

    public void setRespectFps(boolean respect) {
        nativeSetRespectFps(mNativeHandle, respect);
    }

    public void addFilter(FilterSetId setId) {
        nativeAddFilterSet(mNativeHandle, setId.ordinal());
    }

    public void clearFilters() {
        // Clears by passing FILTER_SET_NONE's ordinal to the same native call that addFilter uses.
        nativeAddFilterSet(mNativeHandle, FilterSetId.FILTER_SET_NONE.ordinal());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view == null) {
            return;
        }
        synchronized (this) {
            // Runs on the GL thread; create throws if the native side returns a zero handle.
            create(view.getWidth(), view.getHeight());
            if (mDataSource != null) {
                init();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLSurfaceView view = mGLSurfaceView.get();
        // When the native side cannot produce another frame, playback is paused, continuous
        // drawing stops and onReachEndOfStream is posted; if the view is gone, only the check
        // runs.
        if (!nativeCanRenderNextFrame(mNativeHandle)) {
            if (view != null) {
                nativePause(mNativeHandle);
                view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                if (mRenderEventListener != null) {
                    view.post(mRenderEventListener::onReachEndOfStream);
                }
            }
        } else {
            nativeRender(mNativeHandle);
            if (view != null && mRenderEventListener != null) {
                int progress = (int) nativeGetLastPtsMsec(mNativeHandle);
                // Negative timestamps are not reported.
                if (progress >= 0) {
                    view.post(() -> {
                        // Checked when the post runs on the UI thread, not when the frame was
                        // drawn, so a seek issued in between still suppresses this report.
                        if (!mHasPendingSeek) {
                            mRenderEventListener.onProgress(progress, getDuration());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * These native callbacks are received but not forwarded; the user's listener gets onReady,
     * onError, progress and end of stream from init and onDrawFrame instead.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onProgress(int timeInMs, int durationInMs) {
    }

    @Override
    public void onReachEndOfStream() {
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onLoopStart() {
        GLSurfaceView view = mGLSurfaceView.get();
        if (view != null && mRenderEventListener != null) {
            view.post(mRenderEventListener::onLoopStart);
        }
    }

    @Override
    public void onReachSeekPoint() {
        // Cleared before any forwarding, so progress reports resume even when no listener or view
        // is set.
        mHasPendingSeek = false;
        if (mRenderEventListener != null) {
            GLSurfaceView view = mGLSurfaceView.get();
            if (view != null) {  // only post event to ui thread when view valid
                view.post(mRenderEventListener::onReachSeekPoint);
            }
        }
    }

    private static native long nativeCreate(int width, int height);

    private static native boolean nativeInit(long handle, String dataSource);

    private static native void nativeSetRenderEventListener(long handle, RenderEventListener listener);

    private static native void nativePause(long handle);

    private static native boolean nativeIsPaused(long handle);

    private static native void nativePlay(long handle);

    private static native boolean nativeCanRenderNextFrame(long handle);

    private static native void nativeRender(long handle);

    /**
     * The seek method passes its waitReady argument here as forceSync.
     */
    private static native void nativeSeek(long handle, long from, long to, boolean isAccurate, boolean forceSync);

    private static native long nativeGetLastPtsMsec(long handle);

    private static native long nativeGetDuration(long handle);

    private static native float nativeGetDesiredFps(long handle);

    private static native float nativeGetCurrentFps(long handle);

    private static native int nativeGetVideoWidth(long handle);

    private static native int nativeGetVideoHeight(long handle);

    private static native int nativeGetFilterCount(long handle);

    private static native void nativeSetLooping(long handle, boolean looping);

    private static native void nativeSetRespectFps(long handle, boolean respectFps);

    private static native void nativeAddFilterSet(long handle, int filterSetId);

    private static native void nativeRelease(long handle);

}
