package app.beldenix.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.dialog.AlertDialogBuilder;
import app.handlers.MultiActionCallback;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Modify;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import app.content.AppUtils;

public final class Tab4ModifyJsBridge {
    /**
     * Called from the web page's JavaScript with a result code and a message.
     */
    @JavascriptInterface
    public void onSwitCall(final String codeValue, final String message) {
        // The code comes from JavaScript as a string and is parsed to an int once for all the
        // branches.
        final int code = AppUtils.parseIntSafe(codeValue);
        final BeldenixActivityTab4Modify beldenixActivityTab4Modify = this.tab;
        AlertDialogBuilder alertDialogBuilder;
        if (code == 999) {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab4Modify, message);
            alertDialogBuilder.show();
            // For 999 the dialog gets a MultiActionCallback with mode 16.
            alertDialogBuilder.listener = new MultiActionCallback(this, 16);
        }
        else if (code == 100) {
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab4Modify, message);
            alertDialogBuilder.show();
            // Code 100 also shows the message but attaches an ActivityCallback with mode 27
            // instead, so it can respond differently than 999.
            alertDialogBuilder.listener = new ActivityCallback(this, 27);
        }
        else if (code == 118) {
            // 118 opens the macro check screen
            beldenixActivityTab4Modify.startActivityForResult(new Intent(beldenixActivityTab4Modify.activity, BeldenixMacro.class), 1);
        }
        else {
            // Codes not handled above only show the message with no listener.
            alertDialogBuilder = AlertDialogBuilder.create(beldenixActivityTab4Modify, message);
            alertDialogBuilder.show();
        }
    }

    /**
     * The activity that hosts the page. It is the context for every dialog and the source of the
     * Intent's context.
     */
    public final BeldenixActivityTab4Modify tab;

    public Tab4ModifyJsBridge(final BeldenixActivityTab4Modify tab) {
        this.tab = tab;
    }
}
