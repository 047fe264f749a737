package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.dialog.AlertDialogBuilder;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3DetailWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import app.content.AppUtils;

public final class Tab3DetailJsBridge {
    /**
     * Called from the web page's JavaScript with a result code and a message.
     */
    @JavascriptInterface
    public void onSwitCall(final String codeValue, final String message) {
        // JavaScript passes the code as a string, so it is parsed to an int before the branches
        // compare it.
        final int code = AppUtils.parseIntSafe(codeValue);
        final BeldenixActivityTab3DetailWeb beldenixActivityTab3DetailWeb = this.web;
        AlertDialogBuilder alertDialogBuilder;
        // Only the 999 branch attaches a listener to its dialog, an ActivityCallback with mode 21.
        // The fallback dialog below gets none, and the 118 branch shows no dialog at all.
        if (code == 999) {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab3DetailWeb, message);
            alertDialogBuilder.show();
            alertDialogBuilder.listener = new ActivityCallback(this, 21);
        }
        else if (code == 118) {
            // 118 opens the macro check screen
            beldenixActivityTab3DetailWeb.startActivityForResult(new Intent(beldenixActivityTab3DetailWeb.activity, BeldenixMacro.class), 1);
        }
        else {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab3DetailWeb, message);
            alertDialogBuilder.show();
        }
    }

    /**
     * The activity that hosts the page. It is the context for every dialog and for the macro check
     * Intent built from its activity field.
     */
    public final BeldenixActivityTab3DetailWeb web;

    public Tab3DetailJsBridge(final BeldenixActivityTab3DetailWeb web) {
        this.web = web;
    }
}
