/*
 * Settles a JavaScript dialog's JsResult when a button is clicked: mode 1 cancels it, and mode 0
 * or any other value confirms it, whatever button index arrives.
 */
package app;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogListener implements DialogInterface.OnClickListener {

  public final JsResult result;
  public final int mode;

  public JsDialogListener(JsResult result, int mode) {
    this.mode = mode;
    this.result = result;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0:
        result.confirm();
        return;
      case 1:
        result.cancel();
        return;
      default:
        result.confirm();
    }
  }
}
