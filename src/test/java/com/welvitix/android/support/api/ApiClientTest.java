/*
 * Exercises the API layer as the app wires it, against BackendServer. It covers the daily list
 * through ApiService2 with connectivity switched off and on by the shadow ConnectivityManager, an
 * unknown session through a view model's follow action, and the updates answer processed into the
 * Room message database. Results reach the tests through first, which subscribes for one item and
 * pumps the main looper, because the app delivers answers there. Room work runs through runOffMain
 * on its own thread.
 */
package com.welvitix.android.support.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.UserHomePageViewModel;
import com.welvitix.android.module.message.MessageRepository;
import com.welvitix.android.module.message.channel.PullProcessRunnable;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.db.entity.MessageImpressionEntity;
import com.welvitix.android.support.network.NetworkMonitor;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The API client as the app builds it (ApiManager in MainApplication), against the backend
 * stand-in: signed requests, the Rx adapter with its response cache, the converters' error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** The first item; the app's transformers hand answers on to the main thread. */
    private static <T> T first(Observable<T> calls) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        // Items and errors go into the same reference; an error is rethrown below as an
        // AssertionError so the test fails with its cause.
        calls.take(1).subscribe(out::set, out::set);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time. If nothing
        // arrives, it returns null.
        for (int i = 0; i < 500 && out.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        if (out.get() instanceof Throwable) {
            throw new AssertionError((Throwable) out.get());
        }
        // Unchecked cast: the caller's type parameter decides what the item is taken to be.
        return (T) out.get();
    }

    private static void runOffMain(Runnable work) throws Exception {
        // Runs work on a new thread and blocks until it ends. An exception thrown there does not
        // reach the test; only the missing results show it.
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    @Test
    public void offlineTheFirstPageIsServedFromTheResponseCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the monitor listens to connectivity on this test's app
        ReflectionHelpers.setStaticField(NetworkMonitor.class, "instance", null);
        NetworkMonitor.getInstance();
        // The first page is fetched while online so that it is in the response cache. Then another
        // device likes its first post, so a live answer would differ by one.
        VideoPost online = first(ApiService2.fetchDailyList(1, false)).get(0);
        BackendServer.shared().store().like(null, "another-device", online.postId, 1);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast makes the monitor report no
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(NetworkMonitor.getInstance().hasNetwork());
        // The like count from before the other device's like shows that the cached page was
        // served.
        assertEquals(online.likeNum, first(ApiService2.fetchDailyList(1, false)).get(0).likeNum);
        // a forced refresh too gets the stored page while offline
        assertEquals(online.likeNum, first(ApiService2.fetchDailyList(1, true)).get(0).likeNum);

        // back online, the network has the new like
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // A forced refresh once back online gets the count one higher.
        assertEquals(online.likeNum + 1, first(ApiService2.fetchDailyList(1, true)).get(0).likeNum);
        // the backend's data is shared by the run's tests
        BackendServer.shared().store().like(null, "another-device", online.postId, 0);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsTheUserOutAndAsksForALogin() throws Exception {
        // A session id the backend never issued.
        UserSession.setSessionId("expired-session");
        UserHomePageViewModel model = new UserHomePageViewModel();
        List<String> states = new ArrayList<>();
        // Records each NEED_TO_LOGIN state the model reports.
        model.bind(BaseViewModel.NEED_TO_LOGIN, (BaseViewModel.StateHandler) o -> states.add(BaseViewModel.NEED_TO_LOGIN));

        model.handleFollowAction(2, 1);
        // The same 5 s polling as in first, ending as soon as a state arrives.
        for (int i = 0; i < 500 && states.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        // Exactly one login request, and the local session is cleared.
        assertEquals(1, states.size());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void pulledMessagesAreStoredInTheMessageDatabaseWithTheirPositions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The raw updates answer as a string, the form PullProcessRunnable is given.
        String answer = first(ApiService2.fetchUpdates(0));
        List<MessageEntity> stored = new ArrayList<>();
        List<MessageImpressionEntity> atTwo = new ArrayList<>();

        // Room refuses the main thread
        runOffMain(() -> {
            // run is called directly on this thread, so the queries below see its writes.
            new PullProcessRunnable(app, answer, "pull").run();
            stored.addAll(MessageRepository.getInstance().getAllMessages());
            atTwo.addAll(MessageRepository.getInstance().queryImpressions("2"));
        });

        assertEquals(2, stored.size());
        // The two messages come back in no fixed order, so the title check accepts either
        // position.
        assertTrue(stored.get(0).title + ", " + stored.get(1).title, "Boss rush is on".equals(stored.get(0).title) || "Boss rush is on".equals(stored.get(1).title));
        // The impressions queried for position 2 must hold a single entry, with id 3002.
        assertEquals(1, atTwo.size());
        assertEquals(3002, atTwo.get(0).id);
    }
}
