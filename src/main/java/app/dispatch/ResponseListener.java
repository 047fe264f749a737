/*
 * Callback that receives the parsed reply of a request.
 */
package app.dispatch;

import app.model.TextRecord;

/**
 * Receives a server reply on the main thread; null means no reply.
 */
public interface ResponseListener {
    void onResponse(TextRecord record);
}
