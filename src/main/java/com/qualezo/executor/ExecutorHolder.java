/*
 * An eagerly created singleton that gives every caller the same cached thread pool, which makes
 * threads on demand and reuses idle ones.
 */
package com.qualezo.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private static ExecutorHolder instance = new ExecutorHolder();
    private ExecutorService executor = Executors.newCachedThreadPool();
    private ExecutorHolder() {
    }
    public static ExecutorHolder getInstance() {
        return instance;
    }
    public ExecutorService getExecutor() {
        return executor;
    }
}
