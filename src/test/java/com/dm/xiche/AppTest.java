/*
 * Shared setup and helpers for the Robolectric UI tests. Before each test, a StubServer starts on
 * a free port, its base URL goes into the xiche.api system property, and the location and storage
 * permissions are granted. After each test, the server stops and the EventBus subscriber list is
 * emptied. The static helpers drive the app step by step: clicks, starts and waits idle the main
 * looper so that queued work runs before the next assertion.
 */
package com.dm.xiche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.xiche.ui.maintab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Base of the app's tests: the server replacement on a free port, permissions, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("xiche.api", server.base());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        // activities of a finished test stay registered on the shared bus: drop them
        java.lang.reflect.Field subscribers = org.simple.eventbus.EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(org.simple.eventbus.EventBus.getDefault())).clear();
    }

    /** Idles the main looper in short steps until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time. idle() only runs what is already queued on the main
        // looper, so the loop sleeps between polls to let work off the main thread move on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the view tree shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    /**
     * Stores userId in the USER preferences. commit writes synchronously, so a screen started next
     * already sees it.
     */
    public static void login(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE)
                .edit().putString("userId", userId).commit();
    }

    public static MainTabActivity startApp() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity the given one last started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // An activity started through the application context is recorded on the application's
        // shadow, not on the activity's, so the application is checked second.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails with the intent in the message, or null, when nothing was started or a different
        // class was started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        // The activity is built from the captured intent so that its extras arrive, and setup
        // takes it through to resumed.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static View click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown in the activity's window, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown leaves out texts in hidden or gone subtrees. A visible but empty TextView still
        // adds an empty string.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
