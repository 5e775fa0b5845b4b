package com.cyrarex.aljadid24;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import models.MenuItem;
import server.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the news server's stand-in, started once for the whole run and named to the
 * app through Config's setting, and waiting for the app's background work.
 */
public final class AppTestSupport {
    public static final String SERVER = "aljadid24.server";

    private AppTestSupport() {
    }

    private static final String RUNNING = "aljadid24.test.server";
    private static final List<Runnable> HELD = new ArrayList<>();
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Starts the stand-in server once per run; Config reads the setting when it first loads. */
    public static void startServer() throws Exception {
        if (System.getProperty(SERVER) == null) {
            serverUp(0);
        }
    }

    /** (Re)starts the server; the running one is kept in the system properties, which outlive the sandboxes. */
    private static void serverUp(int port) throws Exception {
        HttpServer http = NewsServer.start(port, Paths.get("stubs/server/seed.tsv"));
        System.getProperties().put(RUNNING, http);
        System.setProperty(SERVER, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    /** Runs the action with the server out of reach, then starts it again on the same port. */
    public static void withServerDown(Callable<Void> action) throws Exception {
        HttpServer http = (HttpServer) System.getProperties().get(RUNNING);
        http.stop(0);
        try {
            action.call();
        } finally {
            serverUp(http.getAddress().getPort());
        }
    }

    /** Runs the action with every request answered by one fixed body in place of the server. */
    public static void withServerAnswering(String body, Callable<Void> action) throws Exception {
        int port = ((HttpServer) System.getProperties().get(RUNNING)).getAddress().getPort();
        withServerDown(() -> {
            HttpServer http = answer(port, body, false);
            try {
                return action.call();
            } finally {
                http.stop(0);
            }
        });
    }

    /** Holds the app's background tasks back, so that what shows before they end can be seen. */
    public static void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    /** Runs each background task at once, before the code that started it goes on. */
    public static void runBackgroundWorkAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the held background tasks, and any later ones, run. */
    public static void releaseBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : HELD) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        HELD.clear();
    }

    /** The texts of menu entries, in order. */
    public static List<String> texts(List<MenuItem> items) {
        List<String> texts = new ArrayList<>();
        for (MenuItem item : items) {
            texts.add(item.getText());
        }
        return texts;
    }

    /** Serves one fixed body on this machine, for the parsers' rules; returns its URL. */
    public static String serve(String body) throws Exception {
        return "http://127.0.0.1:" + answer(0, body, true).getAddress().getPort() + "/";
    }

    private static HttpServer answer(int port, String body, boolean once) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            if (once) {
                http.stop(0);
            }
        });
        http.start();
        return http;
    }

    /** Runs the main looper, while background threads work, until the condition holds. */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Starts an activity the way the app's own intent starts it, up to resumed. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /** Destroys the activities a test started, so none outlives it with the app's static lists. */
    public static void destroyStarted() {
        for (ActivityController<?> controller : STARTED) {
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Starts SplashActivity as the launcher does and returns the intent it opens MainActivity with. */
    public static Intent launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = start(SplashActivity.class, launcher);
        return nextStarted(splash, MainActivity.class);
    }

    /** True when a view of the activity's window shows this text, as a Snackbar's does. */
    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next activity the given one started, checked to be of the expected class. */
    public static Intent nextStarted(Activity from, Class<?> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return next[0];
    }
}
