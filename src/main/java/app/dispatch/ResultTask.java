/*
 * The main-thread half of a request: ApiThread sets result and then posts this task, and run hands
 * the result to the listener.
 */
package app.dispatch;

import app.model.TextRecord;

/**
 * Hands a reply (null when there was none) to its listener on the main thread.
 */
public final class ResultTask implements Runnable {
    public final ResponseListener listener;
    public final int kind;
    /**
     * Written on the worker thread before the post and read in run on the main thread.
     */
    public TextRecord result;

    public ResultTask(ResponseListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        // With no listener the reply is dropped.
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
