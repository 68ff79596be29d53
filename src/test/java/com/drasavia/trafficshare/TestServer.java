/*
 * Starts an HTTP server once per JVM through reflection and publishes its random port in two
 * system properties. It also offers helpers that tests share: waiting on the main looper for
 * replies that arrive on worker threads, sending one EventBus request and returning its event, and
 * making new phone numbers.
 */
package com.drasavia.trafficshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (stubs/server) once per run and points the app's settings at it.
 * Surefire registers it as a listener, so the server is up before any app class loads: URLUtils
 * and MyUrl read the settings once.
 */
public final class TestServer extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    public static synchronized void start() {
        // A property that already points at localhost means the server is up, so later calls
        // return without starting a second one. synchronized keeps two callers from both getting
        // past this check.
        if (System.getProperty("trafficshare.server", "").startsWith("http://127.0.0.1:")) {
            return;
        }
        int port;
        try {
            // Port 0 lets the system choose a free port, which is then read back from the bound
            // address.
            HttpServer server = (HttpServer) ClassLoader.getSystemClassLoader().loadClass("StandInServer")
                    .getMethod("start", int.class).invoke(null, 0);
            port = server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Both properties share the one server and port and differ only in path.
        System.setProperty("trafficshare.server", "http://127.0.0.1:" + port + "/luzhishen/");
        System.setProperty("trafficshare.hotap", "http://127.0.0.1:" + port + "/hotap/");
    }

    /** Runs the main looper until the condition holds (replies come in on worker threads). */
    public static void await(Callable<Boolean> condition) {
        try {
            // At most 200 rounds with a 50 ms sleep, about ten seconds. Each round idles the
            // looper before the check so that callbacks posted by replies run first.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lets replies still on their way come in. */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request through the app's EventBus and waits for its event. */
    public static Event push(int code, String... params) {
        // A one-element array lets the lambda store the reply. A new EventBus per call keeps one
        // request's listener apart from another's.
        final Event[] reply = new Event[1];
        EventBus bus = new EventBus();
        bus.setListener(event -> reply[0] = event);
        bus.pushEvent(code, params);
        await(() -> reply[0] != null);
        return reply[0];
    }

    /** A phone number for a new account: the server's state lasts the whole run. */
    public static String freshPhone() {
        // nextInt gives 0 to 99999999, which is padded to eight digits; for example, 42 becomes
        // 13900000042.
        return "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }
}
