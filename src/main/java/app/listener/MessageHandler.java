/*
 * Turns each queue reply into the next step on the main thread. A 201 updates the waiting text and
 * posts a WebTask to ask again after a second. Any other outcome removes the overlay and then
 * calls exactly one listener method.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import app.WebTask;

/**
 * Receives the queue server's answer on the main thread (message 0, a map of its fields, null
 * when it did not answer) and tells the waiting listener.
 */
public final class MessageHandler extends Handler {
    public final NetFunnel netFunnel;
    public final ActionListener listener;
    public final int count;

    public MessageHandler(NetFunnel netFunnel, ActionListener listener, int count) {
        // Bound to the main looper, so the overlay views are touched on the UI thread whichever
        // thread built the handler.
        super(Looper.getMainLooper());
        this.netFunnel = netFunnel;
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void handleMessage(Message message) {
        if (netFunnel.overlay == null) {
            // the user closed the waiting screen: the wait is given up
            return;
        }
        HashMap result = (HashMap) message.obj;
        String code = result == null ? null : (String) result.get("code");
        if ("201".equals(code)) {
            // still waiting, for as long as the queue says so: show the place and ask again in a second
            netFunnel.showWaiting((String) result.get("nwait"));
            // The next request carries the queue's key in place of the bid and user key that start
            // put in extra.
            netFunnel.extra = "&key=" + result.get("key");
            postDelayed(new WebTask(this, 1), 1000L);
            return;
        }
        // The overlay is gone before the listener runs, so canExit is already true for whatever
        // the listener starts next.
        netFunnel.finish();
        if ("200".equals(code)) {
            listener.proceed();
        } else if (result == null) {
            // the queue server did not answer: the request goes on without it
            listener.retry();
        } else {
            listener.showNetfunnelBlock();
        }
    }
}
