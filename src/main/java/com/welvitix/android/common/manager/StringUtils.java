/*
 * Static helpers for text checks, and for opening a URL through the application context.
 */
package com.welvitix.android.common.manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvitix.android.lib.util.AppContextProvider;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * True for text of digits only; false for null or empty text.
     */
    public static boolean isNumeric(String text) {
        // The empty check comes first, so null never reaches isDigitsOnly.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * Opens the url in the app that views it, such as the browser; an empty url or one no app
     * opens does nothing.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so NEW_TASK is required to start one from
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContextProvider.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EasyFragmentLogger.logThrowable(e);
        }
    }
}
