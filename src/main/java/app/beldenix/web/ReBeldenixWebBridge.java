/*
 * Gives the re-save web page's script a way back into BeldenixActivityReBeldenixWeb through
 * onSwitCall. The held activity owns the dialogs, starts BeldenixMacro with request code 1 and is
 * finished on a 200.
 */
package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.handlers.MultiActionCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityReBeldenixWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class ReBeldenixWebBridge {

    public final BeldenixActivityReBeldenixWeb activity;

    public ReBeldenixWebBridge(BeldenixActivityReBeldenixWeb activity) {
        this.activity = activity;
    }

    /**
     * Called from page JavaScript. 999 shows the message with a MultiActionCallback listener, 118
     * opens BeldenixMacro, 200 finishes the activity with no dialog, and anything else only shows
     * the message.
     */
    @JavascriptInterface
    public void onSwitCall(String codeValue, String message) {
        // The page passes the code as text; it is parsed once and compared as an int.
        int code = AppUtils.parseIntSafe(codeValue);
        if (code == 999) {
            AlertDialogBuilder dlg = AlertDialogBuilder.create(activity, message);
            dlg.show();
            // MultiActionCallback action 4 is attached after the dialog has been shown.
            dlg.listener = new MultiActionCallback(this, 4);
        } else if (code == 118) {
            Intent intent = new Intent(activity.activity, BeldenixMacro.class);
            activity.startActivityForResult(intent, 1);
        } else if (code == 200) {
            // Unlike the tab bridges, this one has a success code and closes its screen.
            activity.finish();
        } else {
            AlertDialogBuilder.create(activity, message).show();
        }
    }
}
