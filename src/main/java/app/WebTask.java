/*
 * Runnable whose kind picks the job: kind 0 shows an alert with an OK button on a BaseActivity
 * target, and any other kind retries a network request described by a MessageHandler target.
 */
package app;

import app.dialog.AlertDialogBuilder;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.handlers.BackgroundWorker;
import app.listener.ActionListener;
import app.listener.NetFunnel;
import app.listener.MessageHandler;

public final class WebTask implements Runnable {

  public final int kind;
  public final Object target;

  public WebTask(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        ActivityCallback strings = AppConfig.strings;
        String message = strings.getString("alert_msg_25");
        // The target must be a BaseActivity here; any other object throws ClassCastException.
        AlertDialogBuilder builder =
            AlertDialogBuilder.create((BaseActivity) target, message);
        builder.setPositiveButton(strings.getString("text_ok"));
        builder.listener = new CallbackHandler(this, 1);
        builder.show();
        return;
      }
      default: {
        // Retries the request with an incremented attempt count.
        MessageHandler msg = (MessageHandler) target;
        NetFunnel netFunnel = msg.netFunnel;
        ActionListener listener = msg.listener;
        // The new handler keeps the same funnel and listener, so a handler at count 2 produces one
        // at count 3.
        int next = msg.count + 1;
        MessageHandler handler = new MessageHandler(netFunnel, listener, next);
        BackgroundWorker worker = new BackgroundWorker(netFunnel, handler, 1);
        worker.start();
      }
    }
  }
}
