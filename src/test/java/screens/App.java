package screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.view.LoginView;
import com.welvitix.android.module.main.view.MainView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.neevek.android.lib.easyfragment.EasyFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Starts the app against the backend stand-in and reads what its pages show. */
final class App {

    final BackendServer server = BackendServer.shared();
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    App() {
        UserSession.logout(); // the session is static: each test starts signed out
        Robolectric.setupContentProvider(FacebookInitProvider.class); // as the process start does
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Hands the app's latest started MainActivity intent (Navigator.openUrl) to the running one. */
    void followUrl() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no URL opened");
        }
        controller.newIntent(intent);
        idle();
    }

    /** Answers the path with the stand-in's reply after the edit of its data; gives the stand-in's handler. */
    static BackendServer.RawHandler editReplies(String path, Consumer<JsonObject> edit) {
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler handler = server.handler("POST", path);
        server.handle("POST", path, request -> {
            JsonObject reply = new JsonParser().parse(new String(handler.handle(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
            edit.accept(reply.getAsJsonObject("data"));
            return BackendServer.Reply.json(reply);
        });
        return handler;
    }

    /** Answers the activity the app started for a result (a sign-in screen) and hands its result back. */
    void answerStartedActivity() {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        while (started != null && started.requestCode < 0) { // the welcome, started plainly
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (started == null) {
            throw new AssertionError("no activity started for a result");
        }
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Opens the drawer as the home header's menu button does, and gives it. */
    View drawer() {
        RecyclerView home = page(MainView.class).getView().findViewById(R.id.rv_list);
        await("home header", () -> home.findViewById(R.id.layout_menu_entrance) != null);
        home.findViewById(R.id.layout_menu_entrance).performClick();
        idle(); // the drawer slides open on the next frames, which the host never draws
        return page(MainView.class).getView().findViewById(R.id.layout_slide_menu);
    }

    /** Signs in from the drawer with the Facebook account of this token, back on the main page. */
    void loginWithFacebook(String token) {
        drawer().findViewById(R.id.personal_out).performClick();
        loginOnLoginPage(token);
        await("signed in", () -> UserSession.isLoggedIn() && top() instanceof MainView);
    }

    /** Signs in with the Facebook account of this token on the login page the app opened. */
    void loginOnLoginPage(String token) {
        System.setProperty("facebook.account.token", token);
        page(LoginView.class).getView().findViewById(R.id.tv_login_facebook).performClick();
        answerStartedActivity();
    }

    /** Clicks the view with the id in the list row that shows the text. */
    static void clickInRowOf(View root, String text, int id) {
        await("\"" + text + "\" to click", () -> viewWithText(root, text) != null);
        View row = viewWithText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        idle();
    }

    /** Clicks the nearest clickable view holding the text (or the text itself). */
    static void click(View root, String text) {
        await("\"" + text + "\" to click", () -> viewWithText(root, text) != null);
        View view = viewWithText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network calls answer on io threads). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets answers already on their way reach the main thread. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    EasyFragment top() {
        return activity.getFragmentStack().getTopFragment();
    }

    /** The page on top once it is of the given type. */
    <T> T page(Class<T> type) {
        await(type.getSimpleName() + " on top", () -> type.isInstance(top()));
        return type.cast(top());
    }

    /** The texts shown under a view (itself maybe still sliding in), in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean root) {
        if (!root && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, false);
            }
        }
    }

    /** Waits until the view shows the text. */
    static void awaitText(View view, String text) {
        try {
            await("\"" + text + "\"", () -> texts(view).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": shown " + texts(view));
        }
    }

    /** Waits until the page on top shows the text, and gives its view. */
    View awaitTop(String text) {
        try {
            await("\"" + text + "\" on top", () -> top().getView() != null && texts(top().getView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + top() + " shows " + texts(top().getView()));
        }
        return top().getView();
    }

    /** Scrolls a list to its end, so its pages below load and their rows bind. */
    static void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 2000);
            idle();
        }
    }

    /** Scrolls a list down from where it is until a view with the given id or text is on screen. */
    static View scrollTo(RecyclerView list, int id, String text) {
        for (int i = 0; i < 60; i++) {
            idle();
            View found = id != 0 ? list.findViewById(id) : viewWithText(list, text);
            if (found != null && found.getVisibility() == View.VISIBLE) {
                return found;
            }
            list.scrollBy(0, 300);
        }
        throw new AssertionError("not in list: " + (id != 0 ? id : text));
    }

    /** Clicks the text inside the first row that shows the row's title. */
    static void clickInRow(RecyclerView list, String rowTitle, String text) {
        View title = scrollTo(list, 0, rowTitle);
        View row = title;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        click(row, text);
    }

    /** The first shown view holding exactly this text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ViewPager pager(View root) {
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the pager shows now. */
    static View shown(ViewPager pager) {
        await("page in place", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
