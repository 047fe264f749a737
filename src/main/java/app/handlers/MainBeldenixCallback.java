/*
 * Handles a dialog result for MainActivity by kind. Kind 0 opens the menu for the handler's search
 * id when the result is 1. Any other kind, whatever the result, re-requests the menu list and
 * starts BeldenixActivity.
 */
package app.handlers;

import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivity;

public final class MainBeldenixCallback implements DialogListener {
    public final int kind;
    public final MainResponseHandler holder;

    public MainBeldenixCallback(MainResponseHandler handler, int kind) {
        this.kind = kind;
        this.holder = handler;
    }

    
    @Override
    public final void onDialogResult(int result) {
        switch (kind) {
            case 0:
            // Only a result of 1 opens the menu; any other value does nothing in this branch.
            if (1 == result) {
                MainResponseHandler handler = holder;
                MainActivity.openMenu(handler.activity, handler.searchId);
            }
            break;
            // The menu list is re-requested before BeldenixActivity starts.
            default:
            MainResponseHandler handler = holder;
            handler.activity.requestMenuList();
            handler.activity.startActivity(new Intent(handler.activity, BeldenixActivity.class));
            break;
        }
    }
}
