/*
 * Receives status calls from page JavaScript for BasketActivityTab1 and acts on that tab: 200
 * finishes it, 118 starts BeldenixMacro with request code 1 through the tab's activity, 999 shows
 * the message with a CallbackHandler listener, and any other code just shows the message.
 */
package app.basket.callbacks;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;

public final class BasketTab1WebBridge {

    public final BasketActivityTab1 tab;

    public BasketTab1WebBridge(BasketActivityTab1 tab) {
        this.tab = tab;
    }

    @JavascriptInterface
    public void onSwitCall(String code, final String message) {
        final int statusCode = AppUtils.parseIntSafe(code);
        // The tab is read once into a local so every branch works on the same instance.
        BasketActivityTab1 t = tab;
        if (statusCode == 200) {
            t.finish();
        } else if (statusCode == 118) {
            Intent macroIntent = new Intent(t.activity, BeldenixMacro.class);
            t.startActivityForResult(macroIntent, 1);
        } else if (statusCode == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(t, message);
            dialog.show();
            dialog.listener = new CallbackHandler(this, 5);
        } else {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(t, message);
            dialog.show();
        }
    }
}
