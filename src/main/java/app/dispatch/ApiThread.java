/*
 * Runs a client's blocking send on its own thread and stores the result on the task. It then posts
 * that task to the main looper so the listener runs on the main thread.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.content.AppUtils;

/**
 * Runs one request off the main thread and posts its result back to the main thread.
 */
public final class ApiThread extends Thread {
    public final AppUtils client;
    public final String url;
    public final ResultTask task;

    public ApiThread(AppUtils client, String url, ResultTask task) {
        this.client = client;
        this.url = url;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.result = client.send(url);
        } catch (Exception e) {
            // Any exception from send becomes a null result, which listeners treat as no reply.
            task.result = null;
        }
        // The task is posted on both success and failure, so the listener always gets one call.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
