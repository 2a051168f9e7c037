/*
 * Runs shares through the share SDK end to end inside Robolectric. share() taps a platform button
 * and then loops, doing what the device would do, until a toast reports the outcome. On each pass
 * it runs every started ActService on its own looper, sets up PlatformAssistActivity for the SDK,
 * keeps intents without a component as hand-offs to other apps, and drives the latest dialog's
 * WebView over HTTP with browse(). The fields handedOff, pagesLoaded, browsedUrl and results build
 * up across calls within one test; the Twitter test relies on this to count web logins and posts
 * over four shares.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.uc.share.action.ActService;
import com.uc.share.platform.TwitterPlatform;
import com.uc.share.platform.page.PlatformAssistActivity;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.VideoShareView;
import com.welvitix.android.module.main.view.MainView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sites.Sites;

/**
 * Shares a video from its share page, as the user does: the host runs the service and activities
 * the share SDK starts, plays the web dialogs' WebView against the site stand-ins, and keeps the
 * intents handed to other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ShareTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Implicit intents handed to other apps, in the order they were started; the tests read the
     * last one.
     */
    private final List<Intent> handedOff = new ArrayList<>();
    /**
     * Every URL browse() fetched, redirect hops included. In the Twitter test its size tells how
     * many times the authorize page was opened.
     */
    private final List<String> pagesLoaded = new ArrayList<>();
    private App app;
    /**
     * The URL that was last driven, so a dialog left open is not loaded again on the next pass,
     * even by a later share.
     */
    private String browsedUrl;
    /**
     * The number of ActService starts whose action is action_result.
     */
    private int results;

    /** Opens the share page of "Night race record" from its detail page. */
    private View sharePage() {
        // Sets the app field, so each test must call this before it uses app.server.
        app = new App();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_center).performClick();
        App.clickInRowOf(main.findViewById(R.id.layout_game_column), "Night race record", R.id.layout_video_post_header);
        // Only the page the pager currently shows is used, since neighbouring pages may already
        // exist with other videos.
        View page = App.shown(App.pager(app.page(HorizontalVideoDetailView.class).getView()));
        App.awaitText(page, "Night race record");
        page.findViewById(R.id.tv_share).performClick();
        return app.page(VideoShareView.class).getView();
    }

    /** Taps a platform's button and runs the device until the page toasts the share's result. */
    private String share(View sharePage, int button) throws Exception {
        // Cleared first, so the loop waits for this share's toast and not one left by an earlier
        // share.
        ShadowToast.reset();
        sharePage.findViewById(button).performClick();
        // The limit is 30 seconds of wall-clock time. Each pass idles 40 ms of device time and
        // then sleeps 5 ms, which gives background threads and the local HTTP server real time to
        // answer.
        long end = System.currentTimeMillis() + 30_000;
        while (ShadowToast.getLatestToast() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no share result");
            }
            Intent service;
            // Drains every service start since the last pass, and only ActService starts are run.
            // Each one gets a fresh controller that is destroyed afterwards, so no instance
            // carries state into the next start.
            while ((service = shadowOf(context).getNextStartedService()) != null) {
                if (ActService.class.getName().equals(service.getComponent().getClassName())) {
                    results += "action_result".equals(service.getAction()) ? 1 : 0;
                    ServiceController<ActService> controller =
                            Robolectric.buildService(ActService.class, service).create().startCommand(0, 1);
                    // Idling the looper held in the service's mServiceLooper field runs the work
                    // that startCommand posted there, before the service is destroyed.
                    shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
                    controller.destroy();
                }
            }
            Intent activity;
            while ((activity = shadowOf(context).getNextStartedActivity()) != null) {
                if (activity.getComponent() == null) { // to another app
                    handedOff.add(activity);
                } else if (PlatformAssistActivity.class.getName().equals(activity.getComponent().getClassName())) {
                    Robolectric.buildActivity(PlatformAssistActivity.class, activity).setup();
                }
            }
            // Called on every pass, because a web dialog can appear at any point during the share.
            browse();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); // results are posted late
            Thread.sleep(5);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Loads what the shown web dialog's WebView was asked to load, following redirects. */
    private void browse() throws Exception {
        // With no dialog, no WebView in it, or nothing loaded yet, there is nothing to drive.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView view = dialog == null ? null : dialog.findViewById(com.uc.share.R.id.webview);
        String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
        if (url == null || url.equals(browsedUrl)) {
            return;
        }
        browsedUrl = url;
        // Follows at most five hops; if the fifth hop still redirects, the loop ends without
        // telling the client.
        for (int hops = 0; hops < 5; hops++) {
            pagesLoaded.add(url);
            String site = System.getProperty(Sites.URL_PROPERTY) + "/" + url.substring(url.indexOf("://") + 3);
            HttpURLConnection connection = (HttpURLConnection) new URL(site).openConnection();
            // Redirects are handled here, so that each Location can be offered to the
            // WebViewClient before it is loaded, as a WebView would do.
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // A code outside 3xx, or a 3xx without Location, ends the load, and the client is told
            // the last URL finished.
            if (code / 100 != 3 || location == null) {
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
                return;
            }
            // If the client takes over the redirect target, browsing stops here; otherwise that
            // target is fetched on the next hop.
            if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location)) {
                return;
            }
            url = location;
        }
    }

    /** Installs an app that takes the intents matching the filter. */
    private void install(String packageName, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void whatsappSharesTheDownloadedCoverWithTheText() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        install("com.whatsapp", filter);
        assertEquals(text(R.string.share_success), share(sharePage(), R.id.tv_share_whatsapp));

        Intent sent = handedOff.get(handedOff.size() - 1);
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream's path must name a non-empty .png file, so the cover was downloaded before
        // the hand-off.
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getName().endsWith(".png") && image.length() > 0);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Night race record New best time. http"));
    }

    @Test
    public void whatsappMissingFailsWithoutHandingOff() throws Exception {
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException for an intent that nothing resolves, as on a device without
        // the app.
        shadowOf(context).checkActivities(true);
        assertEquals(text(R.string.share_failure), share(sharePage(), R.id.tv_share_whatsapp));
        // Exactly one ActService start carried action_result, which is the report of the failure.
        assertEquals(1, results);
        assertTrue(handedOff.isEmpty());
    }

    @Test
    public void lineOpensALineMessage() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        install("jp.naver.line.android", filter);
        assertEquals(text(R.string.share_success), share(sharePage(), R.id.tv_share_line));
        assertTrue(handedOff.get(handedOff.size() - 1).getDataString()
                .startsWith("line://msg/text/Night%20race%20record%20New%20best%20time.%20http"));
    }

    @Test
    public void facebookPostsTheLinkThroughTheFeedDialog() throws Exception {
        assertEquals(text(R.string.share_success), share(sharePage(), R.id.tv_share_facebook));
        // The feed dialog's post reaches the Facebook site server, which records its fields; the
        // last record is this share's.
        List<Map<String, String>> posts = app.server.sites().facebook.posts();
        Map<String, String> post = posts.get(posts.size() - 1);
        // The link is the URL built by the share-link host as <server>/v/<videoId>?from=facebook,
        // here for video 502.
        assertTrue(post.get("link").endsWith("/v/502?from=facebook"));
        assertEquals("New best time.", post.get("name"));
        assertTrue(post.get("picture").endsWith("/img/video_2.png"));
    }

    @Test
    public void twitterLogsInOnceThenPostsTheText() throws Exception {
        View page = sharePage();
        // Counted before the first share, so later sizes are compared with whatever the site
        // server already held.
        int posted = app.server.sites().twitter.statuses().size();
        assertEquals(text(R.string.share_success), share(page, R.id.tv_share_twitter));
        // The first share needed a web login, so the first page loaded is the authorize page with
        // a request token.
        assertTrue(pagesLoaded.get(0).startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        assertTrue(TwitterPlatform.hasToken());
        Map<String, String> status = app.server.sites().twitter.statuses().get(posted);
        assertTrue(status.get("text").startsWith("Night race record New best time. http"));
        assertNull(status.get("media_ids"));

        // The token kept from the first share lets this one post without any page, so pagesLoaded
        // stays at 1 and one more status is stored.
        assertEquals(text(R.string.share_success), share(page, R.id.tv_share_twitter));
        assertEquals(1, pagesLoaded.size());
        assertEquals(posted + 2, app.server.sites().twitter.statuses().size());

        // logged out, a token reply without the token pair ends the share with an error:
        // first at the request token step, then at the access token step
        TwitterPlatform.clearTokens();
        Set<String> tokenless = ConcurrentHashMap.newKeySet();
        tokenless.add("/api.twitter.com/oauth/request_token");
        tokenless.add("/api.twitter.com/oauth/access_token");
        // Replaces the handler for the oauth paths. Each listed path answers once with only the
        // callback confirmation and is then removed, so later calls reach the Twitter site handler
        // again.
        app.server.context("/api.twitter.com/oauth/", exchange -> {
            if (!tokenless.remove(exchange.getRequestURI().getPath())) {
                app.server.sites().twitter.handle(exchange);
                return;
            }
            byte[] reply = "oauth_callback_confirmed=true".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The first failure comes at request_token, before any page is opened, so pagesLoaded
        // stays at 1.
        assertEquals(text(R.string.share_failure), share(page, R.id.tv_share_twitter));
        assertEquals(1, pagesLoaded.size());
        // request_token now succeeds and the authorize page loads, making 2, while access_token
        // fails once.
        assertEquals(text(R.string.share_failure), share(page, R.id.tv_share_twitter));
        assertEquals(2, pagesLoaded.size());
        // Neither failed share posted a status.
        assertEquals(posted + 2, app.server.sites().twitter.statuses().size());
    }
}
