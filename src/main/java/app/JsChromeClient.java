/*
 * Chrome client whose mode chooses between native dialogs for JavaScript alert and confirm (mode
 * 0) and the WebView's default handling (any other mode). Its dialogs cannot be cancelled, so the
 * JsResult is always settled by a button through JsDialogListener.
 */
package app;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsChromeClient extends WebChromeClient {

  public final int mode;

  public JsChromeClient(int mode) {
    this.mode = mode;
  }

  private final void onViewUpdateB(WebView view, int value) {
  }

  private final void onViewUpdateA(WebView view, int value) {
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    switch (mode) {
      case 0:
        // Listener mode 0 confirms the result when OK is pressed.
        AlertDialog.Builder b =
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsDialogListener(result, 0))
            .setCancelable(false);
        AlertDialog dialog = b.create();
        dialog.show();
        return true;
      default:
        return super.onJsAlert(view, url, message, result);
    }
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    switch (mode) {
      case 0:
        // OK uses listener mode 2, which confirms, and Cancel uses mode 1, which cancels, giving
        // the script true or false.
        AlertDialog.Builder b =
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("알림")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsDialogListener(result, 2))
            .setNegativeButton(android.R.string.cancel, new JsDialogListener(result, 1))
            .setCancelable(false);
        AlertDialog dialog = b.create();
        dialog.show();
        return true;
      default:
        return super.onJsConfirm(view, url, message, result);
    }
  }

  @Override
  public final void onProgressChanged(WebView view, int progress) {
    // Mode 0 routes progress to one helper and every other mode to the other.
    switch (mode) {
      case 0:
        onViewUpdateA(view, progress);
        return;
      default:
        onViewUpdateB(view, progress);
    }
  }
}
