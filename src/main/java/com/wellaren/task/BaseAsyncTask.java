/*
 * Minimal background task. execute runs onPreExecute on the calling thread and doInBackground on a
 * shared cached thread pool, then posts the result to the main looper, where status turns FINISHED
 * just before onPostExecute. Under Robolectric, onPostExecute runs only when the tests idle the
 * main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground() on a background thread and hands its result to onPostExecute on the UI
 * thread; status is FINISHED from then on.
 */
public abstract class BaseAsyncTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Shared by all tasks; a cached pool starts threads as needed and reuses idle ones.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler uiThread = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(() -> {
            final Object result = doInBackground();
            uiThread.post(() -> {
                status = Status.FINISHED;
                onPostExecute(result);
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(final Object result) {
    }

    protected void onCancelled() {
    }
}
