/*
 * Exposes onSwitCall to the tab-4 web page's JavaScript so the page can raise native dialogs or
 * the BeldenixMacro screen. The wrapped activity owns every dialog and starts the macro screen.
 */
package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.handlers.MultiActionCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class BeldenixTab4WebBridge {

    public final BeldenixActivityTab4Web tab;

    public BeldenixTab4WebBridge(BeldenixActivityTab4Web activity) {
        tab = activity;
    }

    /**
     * Called from page JavaScript. Code 999 shows the message with a MultiActionCallback listener,
     * 118 opens BeldenixMacro, and any other code only shows the message.
     */
    @JavascriptInterface
    public void onSwitCall(String codeValue, String message) {
        // The page passes the code as a string; it is parsed once and compared as an int.
        int code = AppUtils.parseIntSafe(codeValue);
        if (code == 999) {
            AlertDialogBuilder dlg = AlertDialogBuilder.create(tab, message);
            dlg.show();
            dlg.listener = new MultiActionCallback(this, 17);
        } else if (code == 118) {
            Intent intent = new Intent(tab.activity, BeldenixMacro.class);
            // Unlike the Tab1 response handler, no pendingTicket is stored and message is unused.
            tab.startActivityForResult(intent, 1);
        } else {
            AlertDialogBuilder.create(tab, message).show();
        }
    }
}
