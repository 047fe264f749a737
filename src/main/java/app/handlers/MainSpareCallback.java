/*
 * Handles a dialog result for MainActivity by kind. Kind 0 opens the menu for the handler's search
 * id when the result is 1. Any other kind starts SpareActivity whatever the result, and does not
 * re-request the menu list first.
 */
package app.handlers;

import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

public final class MainSpareCallback implements DialogListener {
    public final int kind;
    public final MainResponseHandler holder;

    public MainSpareCallback(MainResponseHandler handler, int kind) {
        this.kind = kind;
        this.holder = handler;
    }

    
    @Override
    public final void onDialogResult(int result) {
        switch (kind) {
            case 0:
            if (1 == result) {
                MainResponseHandler handler = holder;
                MainActivity.openMenu(handler.activity, handler.searchId);
            }
            break;
            default:
            MainResponseHandler handler = holder;
            handler.activity.startActivity(new Intent(handler.activity, SpareActivity.class));
            break;
        }
    }
}
