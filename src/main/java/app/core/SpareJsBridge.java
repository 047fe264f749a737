/*
 * Receives status calls from the SpareActivity page through the JavaScript interface and parses
 * the status to a number. A 999 status shows the message and routes the answer to ActivityCallback
 * kind 3, which reopens the login screen. A 118 status opens BeldenixMacro for a result, and
 * anything else only shows the message.
 */
package app.core;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;

import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class SpareJsBridge {
    public final SpareActivity activity;

    public SpareJsBridge(SpareActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike HybridJsBridge there is no 200 branch, so 200 only shows the message. Code 999 leads
     * to login via kind 3, and 118 opens BeldenixMacro with request code 1.
     */
    @JavascriptInterface
    public void onSwitCall(final String status, final String message) {
        int code = AppUtils.parseIntSafe(status);
        final SpareActivity spare = this.activity;
        if (code == 999) {
            final AlertDialogBuilder dialog = AlertDialogBuilder.create(spare, message);
            dialog.show();
            dialog.listener = new ActivityCallback(this, 3);
        } else if (code == 118) {
            Intent intent = new Intent(spare.self, BeldenixMacro.class);
            // Request code 1 is passed back with the macro screen's result to SpareActivity.
            spare.startActivityForResult(intent, 1);
        } else {
            final AlertDialogBuilder dialog2 = AlertDialogBuilder.create(spare, message);
            dialog2.show();
        }
    }
}
