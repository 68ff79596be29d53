package com.drasavia.trafficshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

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
        if (System.getProperty("trafficshare.server", "").startsWith("http://127.0.0.1:")) {
            return;
        }
        int port;
        try {
            HttpServer server = (HttpServer) ClassLoader.getSystemClassLoader().loadClass("StandInServer")
                    .getMethod("start", int.class).invoke(null, 0);
            port = server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("trafficshare.server", "http://127.0.0.1:" + port + "/luzhishen/");
        System.setProperty("trafficshare.hotap", "http://127.0.0.1:" + port + "/hotap/");
    }

    /** Runs the main looper until the condition holds (replies come in on worker threads). */
    public static void await(Callable<Boolean> condition) {
        try {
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
}
