/*
 * Answers a pending SSL error when a dialog button is clicked: mode 0 lets the load proceed and
 * any other mode cancels it, ignoring which button was pressed.
 */
package app;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorListener implements DialogInterface.OnClickListener {

  public final SslErrorHandler handler;
  public final int mode;

  public SslErrorListener(SslErrorHandler handler, int mode) {
    this.mode = mode;
    this.handler = handler;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0:
        handler.proceed();
        return;
      default:
        handler.cancel();
    }
  }
}
