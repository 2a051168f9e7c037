package com.welvitix.android.module.ve.release2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.pojo.LoginInfo;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.ve.release.internal.ReleaseInfoFactory;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.notification.ReleaseNotifier;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * A video release from the app's start against the backend stand-in: the release page's confirm
 * step (info from the exported file and cover, queued, notification shown), then the cover, the
 * parts, the merge and the post, with progress on the notification and the share page at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoReleaseManagerTest {

    private static final int NOTIFY_ID = 8899;

    private final List<Integer> progress = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private VideoReleaseInfo released;

    @BeforeClass
    public static void startBackend() {
        BackendServer.shared().pointAppHere();
    }

    @Test
    public void releaseUploadsCoverAndPartsMergesAndCreatesThePost() throws Exception {
        long uid = logIn("video-release");
        VideoReleaseInfo info = confirmRelease(1200 * 1024, "Boss fight");

        waitFor(() -> released != null || !failures.isEmpty(), 30000);
        assertTrue(failures.toString(), failures.isEmpty());

        VideoPost post = released.mVideoReleaseResultInfo.mVideoPost;
        assertEquals("Boss fight", post.title);
        JsonObject list = ApiManager.getApiService()
                .fetchVideoList(RequestFactory.pageUidRequest(1, uid)).blockingFirst().data;
        boolean listed = false;
        for (JsonElement each : list.getAsJsonArray("posts")) {
            listed |= each.getAsJsonObject().get("postId").getAsLong() == post.postId;
        }
        assertTrue(listed);

        // 3 parts: progress by step and part (cover and parts report from their own threads, so
        // in no fixed order) to the full 1000 once the post exists.
        assertTrue(progress.toString(), progress.size() >= 4);
        assertEquals(1000, (int) progress.get(progress.size() - 1));

        View notification = notificationView();
        assertEquals(context().getString(R.string.video_release_notify_finish_text),
                ((TextView) notification.findViewById(R.id.tv_process_title)).getText().toString());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.tv_finish).getVisibility());

        Intent share = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("tictac://Main/videoEditShare", share.getDataString());
        assertEquals(post.postId, ((VideoPost) share.getParcelableExtra("arg_video_post")).postId);
        assertTrue(info.mVideoReleaseResultInfo.isComplete());
    }

    @Test
    public void aPartThatKeepsFailingIsRetriedThirtyTimesThenContinueFinishesTheRelease() throws Exception {
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler uploadPart = server.handler("POST", "/file/uploadPart");
        AtomicInteger lastPartCalls = new AtomicInteger();
        server.handle("POST", "/file/uploadPart", request -> {
            if (new String(request.body, "ISO-8859-1").contains(".mp42")) {
                lastPartCalls.incrementAndGet();
                return BackendServer.Reply.status(503);
            }
            return uploadPart.handle(request);
        });
        TestScheduler clock = new TestScheduler();
        VideoReleaseInfo info;
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            logIn("video-release-fail");
            info = confirmRelease(1100 * 1024, "Lag spike");

            // Each retry waits 10 s on the Rx clock; the failure is reported on the 30th.
            runClockUntil(clock, () -> lastPartCalls.get() == 31 && !failures.isEmpty());
            assertEquals(1, failures.size());
            assertEquals(null, released);
            assertEquals(31, lastPartCalls.get());

            View notification = notificationView();
            assertEquals(context().getString(R.string.video_release_notify_error_text),
                    ((TextView) notification.findViewById(R.id.tv_process_title)).getText().toString());
            assertEquals(View.VISIBLE, notification.findViewById(R.id.tv_continue).getVisibility());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            server.handle("POST", "/file/uploadPart", uploadPart);
        }
        // The notification's Continue button, once the part goes through again: the release ends.
        context().sendBroadcast(new Intent("action.notification.continue.release.video")
                .putExtra("arg_video_release_info", info));
        waitFor(() -> released != null, 30000);
        assertEquals("Lag spike", released.mVideoReleaseResultInfo.mVideoPost.title);
    }

    @Test
    public void continueAfterThePostFailedCreatesThePostOnce() throws Exception {
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler createPost = server.handler("POST", "/post/create");
        AtomicBoolean down = new AtomicBoolean(true);
        AtomicInteger created = new AtomicInteger();
        server.handle("POST", "/post/create", request -> {
            if (down.get()) {
                return BackendServer.Reply.status(503);
            }
            created.incrementAndGet();
            return createPost.handle(request);
        });
        TestScheduler clock = new TestScheduler();
        try {
            VideoReleaseInfo info;
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            try {
                logIn("video-release-post-fail");
                info = confirmRelease(900 * 1024, "Last hit");
                // Cover and video go up; the post keeps failing until its retries run out.
                runClockUntil(clock, () -> !failures.isEmpty());
                assertEquals(null, released);
            } finally {
                RxJavaPlugins.setComputationSchedulerHandler(null);
            }
            // Continue with both ids already stored: the post is created once.
            down.set(false);
            context().sendBroadcast(new Intent("action.notification.continue.release.video")
                    .putExtra("arg_video_release_info", info));
            waitFor(() -> released != null, 30000);
            Thread.sleep(1000);
            waitFor(() -> true, 0);
            assertEquals(1, created.get());
        } finally {
            server.handle("POST", "/post/create", createPost);
        }
    }

    @Test
    public void continueAfterTheCoverFailedWhileThePartsUploadSendsEachPartOnce() throws Exception {
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler picture = server.handler("POST", "/file/uploadPicture");
        BackendServer.RawHandler uploadPart = server.handler("POST", "/file/uploadPart");
        AtomicBoolean down = new AtomicBoolean(true);
        CountDownLatch partsHeld = new CountDownLatch(1);
        AtomicInteger partCalls = new AtomicInteger();
        server.handle("POST", "/file/uploadPicture", request -> down.get() ? BackendServer.Reply.status(503) : picture.handle(request));
        server.handle("POST", "/file/uploadPart", request -> {
            partCalls.incrementAndGet();
            try {
                partsHeld.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return uploadPart.handle(request);
        });
        TestScheduler clock = new TestScheduler();
        try {
            VideoReleaseInfo info;
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            try {
                logIn("video-release-cover-fail");
                info = confirmRelease(800 * 1024, "Cover again");
                // The cover keeps failing until its retries run out, while both parts are on their way.
                runClockUntil(clock, () -> !failures.isEmpty() && partCalls.get() == 2);
            } finally {
                RxJavaPlugins.setComputationSchedulerHandler(null);
            }
            down.set(false);
            context().sendBroadcast(new Intent("action.notification.continue.release.video")
                    .putExtra("arg_video_release_info", info));
            waitFor(() -> true, 0);
            Thread.sleep(1500); // the worker looks for work once a second
            partsHeld.countDown();
            waitFor(() -> released != null, 30000);
            assertEquals("Cover again", released.mVideoReleaseResultInfo.mVideoPost.title);
            assertEquals(2, partCalls.get());
        } finally {
            partsHeld.countDown();
            server.handle("POST", "/file/uploadPicture", picture);
            server.handle("POST", "/file/uploadPart", uploadPart);
        }
    }

    /**
     * Advances the Rx clock 10 s at a time until done, then five more steps, so that no retry is
     * still pending.
     */
    private static void runClockUntil(TestScheduler clock, BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            return done.getAsBoolean();
        }, 30000);
        for (int i = 0; i < 5; i++) {
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            waitFor(() -> true, 0);
        }
    }

    private long logIn(String account) {
        LoginInfo login = new Gson().fromJson(BackendServer.shared().store().login("google", account), LoginInfo.class);
        UserSession.setSessionId(login.sessionId);
        UserSession.setUserInfo(login.user);
        return login.user.uid;
    }

    /**
     * What the release page does on confirm, with an exported video of the given size and a
     * cover.
     */
    private VideoReleaseInfo confirmRelease(int videoSize, String title) throws Exception {
        ListenerRegistry.getInstance().addListener(new VideoReleaseManager.ReleaseListener() {
            @Override
            public void onSuccess(VideoReleaseInfo info) {
                released = info;
            }

            @Override
            public void onProgress(VideoReleaseInfo info, int value, int max) {
                progress.add(value);
            }

            @Override
            public void onFail(VideoReleaseInfo info, int code, String msg) {
                failures.add(msg);
            }
        });
        File video = new File(context().getCacheDir(), title.replace(' ', '_') + ".mp4");
        byte[] bytes = new byte[videoSize];
        new Random(videoSize).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        Bitmap cover = Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);

        VideoReleaseInfo info = ReleaseInfoFactory.createReleaseInfo("com.example.game", title, "", "#3366ff",
                new ArrayList<>(), cover, video.getPath(), 12000);
        VideoReleaseManager.getInstance().enqueueAgain(info);
        ReleaseNotifier.getInstance().showNotification(info);
        return info;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static View notificationView() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NOTIFY_ID);
        assertNotNull(notification);
        return notification.contentView.apply(context(), null);
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
