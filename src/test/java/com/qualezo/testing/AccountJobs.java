package com.qualezo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import com.karumi.dexter.DexterActivity;
import com.qualezo.executor.ExecutorHolder;
import com.qualezo.util.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps the account tests (issue 7) share: typing, permission grants, toasts, server lookups. */
public final class AccountJobs {

    private AccountJobs() {
    }

    /** Starts the server, counts the chat tasks (see settle) and signs the last user out here. */
    public static void begin() {
        Backend.server();
        CountingPool.install();
        UserPreferences.getInstance().putBoolean("isLogin", false);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Grants the permission the next Dexter check asks for. */
    public static void grantDexter(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Runs the Dexter check the last tap asked for. Dexter keeps the first test's application, so
     * in later tests its start request lands there: the check screen is built here either way.
     */
    public static void runDexter() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && DexterActivity.class.getName().equals(started.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Robolectric.buildActivity(DexterActivity.class).setup();
        settle();
    }

    /**
     * Backend.settle, also waiting for chat tasks handed to the pool but not yet started: settle
     * sees only running ones, so a chat login just handed over could finish after it returned. The
     * app's pool is swapped once for a like one that counts what it was given.
     */
    public static void settle() {
        CountingPool pool = CountingPool.install();
        do {
            long end = System.currentTimeMillis() + 20000;
            while (pool.pending.get() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            Backend.settle();
        } while (pool.pending.get() > 0);
    }

    /** A cached thread pool, as the app's, that counts the tasks given to it and not yet done. */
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

    /** The server's account for a phone (or account name). */
    public static Model.User user(String phone) {
        Store store = Backend.server().store();
        synchronized (store) {
            return store.userByPhone(phone);
        }
    }
}
