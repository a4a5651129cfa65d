package com.qualezo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.executor.ExecutorHolder;

import okhttp3.Dispatcher;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
        CountingPool.install();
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
        return dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                && CountingPool.install().pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void waitForBackground() {
        long end = System.currentTimeMillis() + 20000;
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        CountingPool chat = CountingPool.install();
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() + chat.pending.get() > 0) {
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

    /**
     * A cached thread pool like the app's chat executor that counts the tasks given to it and not
     * yet done; swapped in once, so that a task handed over but not yet started is waited for too.
     */
    private static final class CountingPool extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        private CountingPool() {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        static synchronized CountingPool install() {
            ExecutorHolder holder = ExecutorHolder.getInstance();
            if (holder.getExecutor() instanceof CountingPool) {
                return (CountingPool) holder.getExecutor();
            }
            try {
                Field field = ExecutorHolder.class.getDeclaredField("executor");
                field.setAccessible(true);
                CountingPool pool = new CountingPool();
                field.set(holder, pool);
                return pool;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void execute(Runnable task) {
            pending.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable error) {
            pending.decrementAndGet();
        }
    }
}
