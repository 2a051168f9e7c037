/*
 * Runs a picture release against BackendServer. A session from the server's store is put in
 * UserSession, a small PNG is written to the cache directory, and MainActivity receives the
 * publish URL with the file path. The title arrives as a NameHolder on EventBus and the release
 * button is clicked. The test then polls the application's started activities until the finish URL
 * appears, and confirms through the app's own API that the server lists the post.
 */
package com.welvitix.android.module.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.pojo.LoginInfo;
import com.welvitix.android.module.release.view.PictureEditReleaseView;
import com.welvitix.android.module.release.view.PictureReleaseFinishView;
import com.welvitix.android.module.ve.model.NameHolder;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A picture release from the app's start against the backend stand-in: the publish page opened
 * by its URL with a picture, a title from the title dialog, the release button; the picture is
 * uploaded and posted, and the finish page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PictureReleaseManagerTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before the class's tests, so the app's API calls go to this server.
        BackendServer.shared().pointAppHere();
    }

    @Test
    public void aPictureIsUploadedPostedAndTheFinishPageShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The login JSON from the server's store is parsed as a LoginInfo. Its session and user
        // are set before any page opens.
        LoginInfo login = new Gson().fromJson(BackendServer.shared().store().login("google", "picture-release"), LoginInfo.class);
        UserSession.setSessionId(login.sessionId);
        UserSession.setUserInfo(login.user);
        File picture = new File(context.getCacheDir(), "shot.png");
        // A 64 × 36 solid green bitmap, written as PNG, which ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.newIntent(new Intent(context, MainActivity.class)
                .setData(Uri.parse("tictac://Main/publishPicture?image_path=" + Uri.encode(picture.getPath()))));
        idle();
        PictureEditReleaseView page = (PictureEditReleaseView) app.get().getFragmentStack().getTopFragment();
        // Posting the NameHolder directly sets the title without going through the dialog. Idling
        // lets main-thread handling run before the click.
        EventBus.getDefault().post(new NameHolder("Clutch win"));
        idle();
        page.getView().findViewById(R.id.tv_video_release).performClick();

        Intent finish = null;
        // A 30-second limit in real time. Each round sleeps 20 ms for the upload threads, runs
        // main-looper work and reads the application's next started activity.
        long end = System.currentTimeMillis() + 30000;
        while (finish == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
            // The finish page is looked for among the activities started through the application
            // context, not the activity.
            finish = shadowOf((Application) context).getNextStartedActivity();
        }
        assertEquals("tictac://Main/pictureReleaseFinish", finish.getDataString());
        // Delivering the finish intent puts the finish page on top of the stack.
        app.newIntent(finish);
        idle();
        assertTrue(app.get().getFragmentStack().getTopFragment() instanceof PictureReleaseFinishView);

        boolean listed = false;
        // Fetches page 1 of this user's pictures synchronously. listed becomes true when any post
        // carries the title set above.
        for (JsonElement post : ApiManager.getApiService().fetchPictures(RequestFactory.pageUidRequest(1, login.user.uid))
                .blockingFirst().data.getAsJsonArray("picturePosts")) {
            listed |= "Clutch win".equals(post.getAsJsonObject().get("title").getAsString());
        }
        assertTrue(listed);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
