/*
 * Shows short and long toasts from any thread, using the application context.
 */
package com.welvitix.android.lib.util;

import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.welvitix.android.app.MainApplication;

public class ToastUtils {
    /**
     * On the main thread the toast is shown at once; from any other thread it is posted to the
     * application's main handler, so it is always created on the main thread.
     */
    public static void showLongToast(CharSequence text) {
        Runnable showToast = () -> Toast.makeText(AppContextProvider.getContext(), text, Toast.LENGTH_LONG).show();

        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast.run();
        } else {
            MainApplication.getInstance().getMainHandler().post(showToast);
        }
    }

    public static void showShortToast(CharSequence text) {
        Runnable showToast = () -> Toast.makeText(AppContextProvider.getContext(), text, Toast.LENGTH_SHORT).show();

        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast.run();
        } else {
            MainApplication.getInstance().getMainHandler().post(showToast);
        }
    }

    /**
     * Takes a string resource id and shows it for the short duration, with the same thread
     * handling.
     */
    public static void showToast(@StringRes int stringId) {
        Runnable showToast = () -> Toast.makeText(AppContextProvider.getContext(), stringId, Toast.LENGTH_SHORT).show();

        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast.run();
        } else {
            MainApplication.getInstance().getMainHandler().post(showToast);
        }
    }
}
