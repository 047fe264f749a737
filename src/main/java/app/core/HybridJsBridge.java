package app.core;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;

import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class HybridJsBridge {
    public final MainHybridActivity activity;

    public HybridJsBridge(MainHybridActivity activity) {
        this.activity = activity;
    }

    /**
     * The status is parsed with parseIntSafe. Code 999 shows the message with app.event.ActivityCallback kind
     * 26, 200 closes the screen, and 118 opens BeldenixMacro with request code 1. Any other code
     * shows the message.
     */
    @JavascriptInterface
    public void onSwitCall(final String status, final String message) {
        int code = AppUtils.parseIntSafe(status);
        final MainHybridActivity hybridWeb = this.activity;
        if (code == 999) {
            final AlertDialogBuilder dialog = AlertDialogBuilder.create(hybridWeb.self, message);
            dialog.show();
            dialog.listener = new app.event.ActivityCallback(this, 26);
        } else if (code == 200) {
            hybridWeb.finish();
        } else if (code == 118) {
            Intent intent = new Intent(hybridWeb.self, BeldenixMacro.class);

            hybridWeb.startActivityForResult(intent, 1);
        } else {
            final AlertDialogBuilder dialog2 = AlertDialogBuilder.create(hybridWeb.self, message);

            dialog2.show();
        }
    }
}
