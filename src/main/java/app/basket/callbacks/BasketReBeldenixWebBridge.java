/*
 * Receives status calls from page JavaScript for BasketActivityReBeldenixWeb and turns each code
 * into an action on that activity: close it, start BeldenixMacro for a result, or show the message
 * in a dialog.
 */
package app.basket.callbacks;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;
import kr.co.rennovel.common.activity.basket.BasketActivityReBeldenixWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class BasketReBeldenixWebBridge {
    public final BasketActivityReBeldenixWeb activity;

    public BasketReBeldenixWebBridge(BasketActivityReBeldenixWeb activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSwitCall(String code, String message) {
        // A code that parseIntSafe turns into none of 200, 118 or 999 falls to the default branch
        // and only shows the message.
        int statusCode = AppUtils.parseIntSafe(code);

        switch (statusCode) {
            case 200:
                // Code 200 closes the page's activity without showing the message.
                activity.finish();
                break;
            case 118:
                Intent macroIntent = new Intent(activity.activity, BeldenixMacro.class);
                activity.startActivityForResult(macroIntent, 1);
                break;
            case 999:
                AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, message);
                dialog.show();
                dialog.listener = new CallbackHandler(this, 3);
                break;
            default:
                AlertDialogBuilder.create(activity, message).show();
                break;
        }
    }

}
