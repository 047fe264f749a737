/*
 * Notifies the listener which dialog button was pressed.
 */
package app.dialog;

/**
 * Receives the button an AlertDialogBuilder was closed with: 1 positive, 2 neutral, 3 negative.
 */
public interface DialogListener {
    void onDialogResult(int result);
}
