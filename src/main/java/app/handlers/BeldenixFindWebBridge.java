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
     * Called from page JavaScript. A non-null code also attaches a listener built from its parsed
     * value; a null code shows the message alone.
     */
    @JavascriptInterface
    public void onSwitCall(String code, String message) {
        int state = AppUtils.parseIntSafe(code);
        BeldenixFindWeb activity = this.activity;
        if (code != null) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, message);
            dialog.show();
            dialog.listener = new LocalizedStrings(this, state, 1);
        }
        else {
            AlertDialogBuilder alert = AlertDialogBuilder.create(activity, message);
            alert.show();
        }
    }
}
