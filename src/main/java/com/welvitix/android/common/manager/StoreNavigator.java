/*
 * Takes a store link in either form, keeps only its query, and rebuilds the intent around it. The
 * market form goes to the store app when that is installed, otherwise the web form goes to
 * whatever opens it. Links in other forms are only logged.
 */
package com.welvitix.android.common.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvitix.android.lib.util.AppContextProvider;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * Opens an app's page in the app store, from a market:// link or the store's web link.
 */
public class StoreNavigator {

    private static final String MARKET_PREFIX = "market://details?";
    private static final String WEB_PREFIX = "https://play.google.com/store/apps/details?";
    private static final String STORE_PACKAGE = "com.android.vending";

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith(MARKET_PREFIX) || url.startsWith(WEB_PREFIX));
    }

    /**
     * In the store app when it is installed, else the web page of the link.
     */
    public static void openStorePage(String url) {
        if (!isValidUrl(url)) {
            EasyFragmentLogger.warn("not a store url: %s", url);
            return;
        }
        Context context = AppContextProvider.getContext();
        String query = url.substring(url.indexOf('?') + 1);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PREFIX + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AppInstallChecker.isInstalled(context, STORE_PACKAGE)) {
            // setPackage keeps other apps that handle market links from answering.
            intent.setPackage(STORE_PACKAGE);
        } else {
            // The market URI is replaced by the web link, which a browser can open.
            intent.setData(Uri.parse(WEB_PREFIX + query));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the intent; the error is logged and the call returns.
            EasyFragmentLogger.logThrowable(e);
        }
    }
}
