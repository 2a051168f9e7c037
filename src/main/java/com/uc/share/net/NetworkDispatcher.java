/*
 * A single background thread that runs share requests one at a time. add() queues a request; run()
 * takes the highest-priority one, skips it if canceled, performs it through the INetWork and
 * parses the response on this thread. It then posts the parsed result or any exception to the main
 * looper, so listeners run on the UI thread. quit() sets a flag and interrupts the blocking take
 * so the loop ends.
 */
package com.uc.share.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.uc.share.open.INetWork;

import java.util.concurrent.PriorityBlockingQueue;

public class NetworkDispatcher extends Thread {
    /**
     * Pending requests, highest priority first.
     */
    private final PriorityBlockingQueue<ShareRequest> mQueue =
            new PriorityBlockingQueue<>();


    /**
     * volatile because quit() writes it from another thread while run() reads it.
     */
    private volatile boolean mQuit = false;
    ShareRequest request;
    private INetWork mNetWork;
    private Handler mHandler;

    public NetworkDispatcher(INetWork netWork) {
        mNetWork = netWork;
        // Bound to the main looper, so posted callbacks run on the main thread whichever thread
        // built the dispatcher.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public <T> ShareRequest<T> add(ShareRequest<T> request) {
        synchronized (mQueue) {
            mQueue.add(request);
        }
        return request;
    }

    /**
     * The interrupt wakes the blocked take(); without the flag set first, the loop would treat the
     * interrupt as spurious and continue.
     */
    public void quit() {
        mQuit = true;
        interrupt();

    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority so network work competes less with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // Blocks until a request is available. Order follows ShareRequest.compareTo, so
                // higher priority comes first; among equal priorities the queue gives no ordering
                // guarantee.
                request = mQueue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                continue;
            }
            // The field is reassigned by the next take(), so the posted callbacks use this copy.
            final ShareRequest current = request;
            try {
                // A canceled request is dropped without any callback to its listener.
                if (!current.isCanceled()) {
                    ShareResponse response =
                            mNetWork.performRequest(current);
                    // The body bytes are decoded with the platform default charset. A null
                    // getData() throws here and reaches the catch block, which reports it as an
                    // error.
                    final Object o =
                            current.parseResponse(response, new String(response.getData()));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            current.postResponse(o);
                        }
                    });
                }

            } catch (final Exception e) {
                e.printStackTrace();
                // Any failure in performing or parsing is delivered to the listener on the main
                // thread, and the loop moves on to the next request.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.postError(e);

                    }
                });
            }
        }
    }



}
