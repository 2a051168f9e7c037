package cn.uc.librendr.lib.jni;

/**
 * Callbacks for renderer events. VideoRenderer posts them through the view, so they arrive on the
 * UI thread.
 */
public interface RenderEventListener {

    /**
     * called when video rendering is ready
     */
    void onReady();

    /**
     * called when rendering progresses
     *
     * @param timeInMs
     * @param durationInMs
     */
    void onProgress(int timeInMs, int durationInMs);

    /**
     * called when reach end of stream (video reach end without enabling looping)
     */
    void onReachEndOfStream();

    /**
     * called when reach seek point
     */
    void onReachSeekPoint();

    /**
     * called when video render loops
     */
    void onLoopStart();

    /**
     * called when error happens
     *
     * @param throwable
     */
    void onError(Throwable throwable);
}
