/*
 * Eager process-wide singleton. It runs tasks on one worker thread in submission order, on a pool
 * of three threads, or on the main thread through MainHandler's instance.
 */
package com.hikvision.automobile.utils;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class ThreadManager {
    private static final String TAG = ThreadManager.class.getSimpleName();

    private static ThreadManager instance = new ThreadManager();
    private Executor singleExecutor;
    private Executor fixedExecutor;

    private ThreadManager() {
        singleExecutor = Executors.newSingleThreadExecutor();
        // At most three fixed-pool tasks run at once; further tasks wait in the pool's queue.
        fixedExecutor = Executors.newFixedThreadPool(3);
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * A rejected or null task is logged and dropped, not thrown to the caller.
     */
    public void executeSingle(Runnable runnable) {
        try {
            singleExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void executeFixed(Runnable runnable) {
        try {
            fixedExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, e.toString());
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void runOnMainThread(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }
}
