package com.talnero.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.talnero.common.appertizers.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread and hands results back on it. A Task's execute() runs on a
 * worker thread and its callback(Exception or null) then runs on the main thread; a UITask has
 * only the main-thread callback.
 */
public class TaskHelper {
    private static final String TAG = "TaskHelper";

    /**
     * Cached pools: threads are made as needed and idle ones reused.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService sSdkExecutor = Executors.newCachedThreadPool();
    /**
     * Only waits out delays; the work is then handed to the chosen pool so a long task never holds
     * up other timers.
     */
    private static final ScheduledExecutorService sScheduler = Executors.newSingleThreadScheduledExecutor();

    public static abstract class Task {
        private final Object mId;

        public Task() {
            this(null);
        }

        public Task(Object id) {
            mId = id;
        }

        public abstract void execute() throws Exception;

        public abstract void callback(Exception e);

        @Override
        public String toString() {
            return "Task[" + mId + "]";
        }
    }

    /**
     * A task with nothing to do in the background: only callback runs, on the main thread.
     */
    public static abstract class UITask extends Task {
        @Override
        public void execute() {
        }
    }

    /**
     * Background-only work; the name labels the worker thread while it runs.
     */
    public static abstract class RunnableWithName implements Runnable {
        private final String mName;

        public RunnableWithName() {
            this("");
        }

        public RunnableWithName(String name) {
            mName = name;
        }

        public abstract void execute();

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            // An empty name keeps the pool's own thread name.
            if (mName != null && mName.length() > 0) {
                thread.setName(mName);
            }
            try {
                execute();
            } catch (Throwable t) {
                // Logged and swallowed so the pool thread survives.
                Logger.e(TAG, "#run " + mName + " e = " + t, t);
            } finally {
                // Pool threads are reused; restoring the name keeps later tasks from showing this
                // one's.
                thread.setName(oldName);
            }
        }
    }

    public static void exec(Task task) {
        exec(task, 0L, 0L);
    }

    /**
     * The background part starts after delay ms.
     */
    public static void exec(Task task, long delay) {
        exec(task, delay, 0L);
    }

    /**
     * execute() starts after backgroundDelay ms; callback is posted to the main thread uiDelay ms
     * after it finished. A UITask skips the background step.
     */
    public static void exec(final Task task, long backgroundDelay, final long uiDelay) {
        if (task instanceof UITask) {
            // The background delay still counts, e.g. exec(uiTask, 500, 200) runs callback after
            // about 700 ms.
            postCallback(task, null, backgroundDelay + uiDelay);
            return;
        }
        runInBackground(sExecutor, task, backgroundDelay, uiDelay);
    }

    public static void exec(RunnableWithName runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * Like exec(Task), on the SDK's own worker pool, so SDK requests do not queue behind the
     * host's tasks.
     */
    public static void execZForSDK(Task task) {
        runInBackground(sSdkExecutor, task, 0L, 0L);
    }

    private static void runInBackground(final ExecutorService executor, final Task task, long backgroundDelay, final long uiDelay) {
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    task.execute();
                } catch (Exception e) {
                    Logger.w(TAG, "#execute " + task + " e = " + e);
                    error = e;
                }
                // Posted after a failure too; callback is where the outcome is reported.
                postCallback(task, error, uiDelay);
            }
        };
        if (backgroundDelay <= 0) {
            executor.execute(work);
        } else {
            sScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    executor.execute(work);
                }
            }, backgroundDelay, TimeUnit.MILLISECONDS);
        }
    }

    private static void postCallback(final Task task, final Exception error, long delay) {
        // Posting to the main looper works from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.callback(error);
            }
        }, Math.max(0L, delay));
    }
}
