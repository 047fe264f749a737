/*
 * Turns calls from the web page's JavaScript into actions on the stored activity, which supplies
 * the context for each dialog and the macro check screen. A code of 999 shows the message and
 * attaches an ActivityCallback. A code of 118 starts the macro check screen with request code 1.
 * Any other code only shows the message.
 */
package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.dialog.AlertDialogBuilder;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import app.content.AppUtils;

public final class Tab2JsBridge {
    /**
     * Called from the web page's JavaScript with a result code and a message.
     */
    @JavascriptInterface
    public void onSwitCall(final String codeValue, final String message) {
        // The code arrives from JavaScript as a string, so it is parsed once here and then
        // compared as an int in the branches below.
        final int code = AppUtils.parseIntSafe(codeValue);
        final BeldenixActivityTab2Web tab2Web = this.tab;
        AlertDialogBuilder alertDialogBuilder;
        if (code == 999) {
            alertDialogBuilder = AlertDialogBuilder.create(tab2Web, message);
            alertDialogBuilder.show();
            // This is the only branch that attaches a listener (an ActivityCallback with mode 15),
            // so the fallback dialog below has none.
            alertDialogBuilder.listener = new ActivityCallback(this, 15);
        }
        else if (code == 118) {
            // 118 opens the macro check screen
            tab2Web.startActivityForResult(new Intent(tab2Web.activity, BeldenixMacro.class), 1);
        }
        else {
            alertDialogBuilder = AlertDialogBuilder.create(tab2Web, message);
            alertDialogBuilder.show();
        }
    }

    /**
     * The activity whose page this bridge serves.
     */
    public final BeldenixActivityTab2Web tab;

    public Tab2JsBridge(final BeldenixActivityTab2Web tab) {
        this.tab = tab;
    }
}
