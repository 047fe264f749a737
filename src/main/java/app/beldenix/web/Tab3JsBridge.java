package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.dialog.AlertDialogBuilder;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import app.content.AppUtils;

public final class Tab3JsBridge {
    /**
     * Called from the web page's JavaScript with a result code and a message.
     */
    @JavascriptInterface
    public void onSwitCall(final String codeValue, final String message) {
        // The string code from JavaScript is parsed once here so that each branch can compare
        // plain ints.
        final int code = AppUtils.parseIntSafe(codeValue);
        final BeldenixActivityTab3 beldenixActivityTab3 = this.tab;
        AlertDialogBuilder alertDialogBuilder;
        if (code == 999) {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab3, message);
            alertDialogBuilder.show();
            // This is the only dialog given a listener, an ActivityCallback with mode 17. The
            // fallback dialog gets none.
            alertDialogBuilder.listener = new ActivityCallback(this, 17);
        }
        else if (code == 118) {
            // 118 opens the macro check screen
            beldenixActivityTab3.startActivityForResult(new Intent(beldenixActivityTab3.activity, BeldenixMacro.class), 1);
        }
        else if (code == 200) {
            // Code 200 closes the activity at once and shows no message, so the message argument
            // is not used.
            beldenixActivityTab3.finish();
        }
        else {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab3, message);
            alertDialogBuilder.show();
        }
    }

    /**
     * The activity that hosts the page. It is the context for every dialog, for the macro check
     * Intent, and the target of finish.
     */
    public final BeldenixActivityTab3 tab;

    public Tab3JsBridge(final BeldenixActivityTab3 tab) {
        this.tab = tab;
    }
}
