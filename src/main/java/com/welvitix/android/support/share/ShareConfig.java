/*
 * Answers the share SDK's queries for per-site settings from a fixed switch, and supplies an
 * INetWork built on HttpNetwork that is optionally wrapped to redirect every request.
 */
package com.welvitix.android.support.share;

import android.content.Context;

import com.welvitix.android.support.analytics.HttpNetwork;
import com.uc.share.open.INetWork;
import com.uc.share.open.IShareConfig;

/**
 * What the share SDK gets from the app: the keys of the app at each site and the HTTP transport.
 * With the system property welvitix.sites.url set, every site request goes to that server under
 * the site's host name (https://api.twitter.com/x to <server>/api.twitter.com/x).
 */
public class ShareConfig implements IShareConfig {

    private final Context context;

    public ShareConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getPlatformParams(String platformName, String key) {
        // Platform and key are joined with a dot into one label; any pair not listed, including
        // one with a different spelling or case, gets null.
        switch (platformName + "." + key) {
            case "Facebook.AppKey":
                return "880000000000001";
            case "Twitter.AppKey":
                return "welvitix-twitter-key";
            case "Twitter.AppSecret":
                return "welvitix-twitter-secret";
            case "Twitter.CallbackUrl":
                return "welvitix://twitter/callback";
            case "Line.ChannelId":
                return "1500000001";
            case "Line.ChannelSecert":
                return "welvitix-line-secret";
            default:
                return null;
        }
    }

    @Override
    public INetWork getNetWork() {
        final HttpNetwork network = new HttpNetwork(context);
        // The property is read on each call, and each call makes a new HttpNetwork, so setting it
        // affects only networks fetched afterwards.
        final String sitesUrl = System.getProperty("welvitix.sites.url");
        if (sitesUrl == null) {
            return network;
        }
        return request -> {
            String url = request.getUrl();
            request.setUrl(sitesUrl + "/" + url.substring(url.indexOf("://") + 3));
            return network.performRequest(request);
        };
    }
}
