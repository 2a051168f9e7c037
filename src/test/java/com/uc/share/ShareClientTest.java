package com.uc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.uc.share.bean.ShareParams;
import com.uc.share.open.ShareClient;
import com.uc.share.open.ShareSdk;
import com.uc.share.platform.TwitterPlatform;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.support.share.ShareConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ShareClientTest {
    private ShareHost host;
    private final ShareHost.Listener listener = new ShareHost.Listener();

    @Before
    public void setUp() {
        host = new ShareHost();
        ShareSdk.sdkInitialize(host.app, new ShareConfig(host.app));
    }

    private static IntentFilter sendFilter(String type) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        return filter;
    }

    @Test
    public void whatsappTextGoesToWhatsApp() throws Exception {
        host.install("com.whatsapp", sendFilter("text/plain"));
        ShareClient.doWhatsappShareText("Best clip https://links.example/v/1", listener);
        host.runUntilDone(listener);

        assertEquals("success", listener.state);
        assertEquals("WhatsApp", listener.platform);
        Intent sent = host.handedOff.get(0);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Best clip https://links.example/v/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappLocalImageGoesWithItsText() throws Exception {
        host.install("com.whatsapp", sendFilter("image/*"));
        File image = new File(host.app.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShareClient.doWhatsappShareLocalImg("Look", image.getPath(), listener);
        host.runUntilDone(listener);

        assertEquals("success", listener.state);
        assertEquals(image.getPath(), ((ShareParams) listener.data).getImagePath());
        Intent sent = host.handedOff.get(0);
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappMissingFailsWithNotInstalled() throws Exception {
        shadowOf(host.app).checkActivities(true);
        ShareClient.doWhatsappShareText("hello", listener);
        host.runUntilDone(listener);

        assertEquals("failed", listener.state);
        assertEquals(10004, listener.code);
        assertTrue(host.handedOff.isEmpty());
    }

    @Test
    public void lineTextOpensLineMessage() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        host.install("jp.naver.line.android", filter);
        ShareClient.doLineShareText("Watch this clip", listener);
        host.runUntilDone(listener);

        assertEquals("success", listener.state);
        assertEquals("Line", listener.platform);
        assertEquals("line://msg/text/Watch%20this%20clip", host.handedOff.get(0).getDataString());
    }

    @Test
    public void facebookLinkPostsThroughTheFeedDialog() throws Exception {
        ShareClient.doFacebookShareLink("A great run", "https://cdn.example/s.jpg",
                "https://links.example/v/7", listener);
        host.runUntilDone(listener);

        assertEquals("success", listener.state);
        assertEquals("Facebook", listener.platform);
        List<Map<String, String>> posts = host.sites.facebook.posts();
        Map<String, String> post = posts.get(posts.size() - 1);
        assertEquals("https://links.example/v/7", post.get("link"));
        assertEquals("A great run", post.get("name"));
        assertEquals("https://cdn.example/s.jpg", post.get("picture"));
    }

    @Test
    public void twitterLogsInFirstThenKeepsTheToken() throws Exception {
        int posted = host.sites.twitter.statuses().size();
        ShareClient.doTwitterShareImg("My clip", "https://cdn.example/big.jpg", listener);
        host.runUntilDone(listener);

        assertEquals("success", listener.state);
        assertTrue(host.pagesLoaded.get(0).startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        assertTrue(TwitterPlatform.hasToken());
        Map<String, String> first = host.sites.twitter.statuses().get(posted);
        assertTrue(first.get("text").startsWith("My clip "));
        assertEquals(null, first.get("media_ids"));

        File image = new File(host.app.getCacheDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[2048]);
        }
        ShareHost.Listener second = new ShareHost.Listener();
        ShareClient.doTwitterShareImg("Again", image.getPath(), second);
        host.runUntilDone(second);

        assertEquals("success", second.state);
        assertEquals(1, host.pagesLoaded.size());
        Map<String, String> withImage = host.sites.twitter.statuses().get(posted + 1);
        assertTrue(withImage.get("text").startsWith("Again "));
        assertTrue(withImage.get("media_ids") != null);
    }
}
