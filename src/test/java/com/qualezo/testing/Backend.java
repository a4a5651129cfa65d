package com.qualezo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.executor.ExecutorHolder;

import okhttp3.Dispatcher;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The backend replacement for the tests: started once per sandbox, with the app's server setting
 * pointed at it, and a way to let the app's requests and background work finish.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("qualezo.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Waits until no HTTP call and no chat task is running, and runs what they posted to the main
     * thread, until nothing new starts.
     */
    public static void settle() {
        for (int round = 0; round < 100; round++) {
            waitForBackground();
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet()) {
                return;
            }
        }
        throw new IllegalStateException("the app's background work did not settle");
    }

    private static boolean quiet() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        ThreadPoolExecutor chat = (ThreadPoolExecutor) ExecutorHolder.getInstance().getExecutor();
        return dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                && chat.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void waitForBackground() {
        long end = System.currentTimeMillis() + 20000;
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        ThreadPoolExecutor chat = (ThreadPoolExecutor) ExecutorHolder.getInstance().getExecutor();
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() + chat.getActiveCount() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("a request did not finish");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
