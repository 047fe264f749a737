/*
 * Dialog listener that ends the process whatever button was pressed.
 */
package app;

import app.dialog.DialogListener;

public final class ExitHandler implements DialogListener {
  @Override
  public void onDialogResult(int which) {
    System.exit(0);
  }
}
