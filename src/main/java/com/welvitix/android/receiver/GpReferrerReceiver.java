/*
 * Receives an install referrer broadcast and strips all whitespace from its referrer extra. It
 * hands a URI-encoded copy to the view tracker and saves the plain copy in shared preferences.
 */
package com.welvitix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.SharedPrefsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String referrer = stripWhitespace(intent.getStringExtra("referrer"));

        ViewTracker.setReferrer(Uri.encode(referrer));

        SharedPrefsUtil.saveString("key_gp_referrer", referrer);

    }

    public String stripWhitespace(final String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            // The \s* branch removes every whitespace run, so "a b\tc" becomes "abc"; a null or
            // empty referrer yields an empty string.
            final Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            final Matcher m = p.matcher(referrer);
            return m.replaceAll("");
        }
        return "";
    }
}
