/*
 * Exposes onSwitCall to the Tab1 web page's script so the page can raise native dialogs or the
 * BeldenixMacro screen through BeldenixActivityTab1Web.
 */
package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.handlers.MultiActionCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class Tab1WebBridge {

    public final BeldenixActivityTab1Web web;

    public Tab1WebBridge(BeldenixActivityTab1Web web) {
        this.web = web;
    }

    /**
     * Called from page JavaScript. Code 999 shows the message with a MultiActionCallback listener,
     * 118 opens BeldenixMacro, and any other code only shows the message.
     */
    @JavascriptInterface
    public void onSwitCall(String rawCode, String message) {
        final int code = AppUtils.parseIntSafe(rawCode);
        if (code == 999) {
            final AlertDialogBuilder dialog = AlertDialogBuilder.create(web, message);
            dialog.show();
            // Listener action 8 is attached after show(), unlike the 17 used by the tab-4 bridge.
            dialog.listener = new MultiActionCallback(this, 8);
        } else if (code == 118) {
            Intent intent = new Intent(web.activity, BeldenixMacro.class);
            // The macro screen is started from this activity under request code 1; message is
            // unused here.
            web.startActivityForResult(intent, 1);
        } else {
            AlertDialogBuilder.create(web, message).show();
        }
    }
}
