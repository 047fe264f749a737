/*
 * Receives status calls from page JavaScript for BasketActivityTab1DetailWeb. Unlike the other
 * basket bridges, it never closes the activity or starts BeldenixMacro; it only shows the message,
 * and for code 999 it adds a CallbackHandler listener built with this bridge and kind 9.
 */
package app.basket.callbacks;

import android.webkit.JavascriptInterface;

import app.event.CallbackHandler;
import app.dialog.AlertDialogBuilder;
import app.content.AppUtils;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1DetailWeb;

public final class BasketTab1DetailWebBridge {
    public final BasketActivityTab1DetailWeb activity;

    public BasketTab1DetailWebBridge(BasketActivityTab1DetailWeb activity) {
        this.activity = activity;
    }

    /**
     * WebView calls this from page JavaScript on a background thread, not the UI thread.
     */
    @JavascriptInterface
    public void onSwitCall(String code, String message) {
        // Only code 999 gets a callback listener on its dialog. Other codes show the message
        // alone.
        if (AppUtils.parseIntSafe(code) == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, message);
            dialog.show();
            dialog.listener = new CallbackHandler(this, 9);
        } else {
            AlertDialogBuilder.create(activity, message).show();
        }
    }
}
