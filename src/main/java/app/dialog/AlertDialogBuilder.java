/*
 * Builds and shows a non-cancelable AlertDialog from a title, a message and optional button texts.
 * Each button reports to a DialogSelectListener that holds this builder, so clicks reach whatever
 * listener is set at that moment. show() may be called from any thread: off the main thread it
 * reposts itself and returns at once, so dialog stays null until that post runs.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.AppConfig;
import app.handlers.DialogSelectListener;

/**
 * The app's message dialog. The listener is read when a button is clicked, so callers may set it
 * after show(). Without button texts the dialog gets one OK button.
 */
public final class AlertDialogBuilder {

    /**
     * Shared by all builders and raised on every dialog actually shown on the main thread; nothing
     * here lowers it.
     */
    public static int openCount;

    public final Context context;
    public final String title;
    public final String message;
    public DialogListener listener;
    public String positiveText;
    public String negativeText;
    public AlertDialog dialog;

    public AlertDialogBuilder(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public static AlertDialogBuilder create(Context context, String message) {
        return new AlertDialogBuilder(context, null, message);
    }

    public void setPositiveButton(String text) {
        this.positiveText = text;
    }

    public void setNegativeButton(String text) {
        this.negativeText = text;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // web pages call the app on their own thread: the dialog is shown on the main one
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Back or an outside touch cannot close the dialog, so it only closes through one of its
        // buttons.
        builder.setCancelable(false);
        String positive = positiveText;
        // For example, with both texts null the dialog gets a single OK button from text_ok. A
        // dialog with only a negative text gets no OK button.
        if (positive == null && negativeText == null) {
            positive = AppConfig.strings.getString("text_ok");
        }
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogSelectListener(this, 3));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogSelectListener(this, 3));
        }
        // builder.show() creates and displays the dialog in one step; the field keeps it for later
        // use.
        dialog = builder.show();
        openCount++;
    }
}
