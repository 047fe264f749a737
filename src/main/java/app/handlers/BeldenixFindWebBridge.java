package app.handlers;

import android.webkit.JavascriptInterface;

import app.dialog.AlertDialogBuilder;
import app.content.AppUtils;
import app.event.LocalizedStrings;
import kr.co.rennovel.common.activity.main.BeldenixFindWeb;

public final class BeldenixFindWebBridge {
    public final BeldenixFindWeb activity;

    public BeldenixFindWebBridge(BeldenixFindWeb activity) {
        this.activity = activity;
    }

    
    /**
     * Called from page JavaScript. A non-null arg also attaches a listener built from its parsed
     * value; a null arg shows the message alone.
     */
    @JavascriptInterface
    public void onSwitCall(String arg, String arg2) {
        int state = AppUtils.parseIntSafe(arg);
        BeldenixFindWeb activity = this.activity;
        if (arg != null) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, arg2);
            dialog.show();
            dialog.listener = new LocalizedStrings(this, state, 1);
        }
        else {
            AlertDialogBuilder alert = AlertDialogBuilder.create(activity, arg2);
            alert.show();
        }
    }
}
