package com.cyrarex.aljadid24;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the news server's stand-in, started once for the whole run and named to the
 * app through Config's setting, and waiting for the app's background work.
 */
final class AppTestSupport {
    static final String SERVER = "aljadid24.server";

    private AppTestSupport() {
    }

    /** Starts the stand-in server once per run; Config reads the setting when it first loads. */
    static void startServer() throws Exception {
        if (System.getProperty(SERVER) == null) {
            int port = NewsServer.start(0, Paths.get("stubs/server/seed.tsv")).getAddress().getPort();
            System.setProperty(SERVER, "http://127.0.0.1:" + port + "/");
        }
    }

    /** Serves one fixed body on this machine, for the parsers' rules; returns its URL. */
    static String serve(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            http.stop(0);
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Runs the main looper, while background threads work, until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Starts an activity the way the app's own intent starts it, up to resumed. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the given one started, checked to be of the expected class. */
    static Intent nextStarted(Activity from, Class<?> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return next[0];
    }
}
