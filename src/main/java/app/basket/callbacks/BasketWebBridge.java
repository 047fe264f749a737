/*
 * Maps status codes from page JavaScript to actions on whichever BaseActivity hosts the page. It
 * serves as the listener of its own 999 dialog, so OK there returns to LoginActivity.
 */
package app.basket.callbacks;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.BaseActivity;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * The "swit" bridge of the basket web tabs (BasketActivityTab2Web, BasketActivityTab3Web): 118
 * runs the anti-macro check for the page, 999 shows the message and then goes back to login,
 * every other code shows the message. It is also the listener of that 999 dialog.
 */
public final class BasketWebBridge implements DialogListener {
    public final BaseActivity activity;

    public BasketWebBridge(BaseActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSwitCall(String code, String message) {
        int statusCode = AppUtils.parseIntSafe(code);
        if (statusCode == 118) {
            activity.startActivityForResult(new Intent(activity, BeldenixMacro.class), 1);
        } else if (statusCode == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, message);
            dialog.show();
            // The bridge itself listens, because the return to login needs only the activity it
            // already holds.
            dialog.listener = this;
        } else {
            AlertDialogBuilder.create(activity, message).show();
        }
    }

    @Override
    public void onDialogResult(int result) {
        // Result 1 opens LoginActivity with CLEAR_TOP and SINGLE_TOP, which closes the activities
        // above an existing login screen, then finishes this one. Other results do nothing.
        if (result == 1) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
