/*
 * Reacts to a dialog result for MainActivity, picking the action by the kind fixed at
 * construction. Kind 0 opens the menu for the handler's search id only when the result is 1. Every
 * other kind ignores the result, requests the menu list again and then starts BasketActivity.
 */
package app.handlers;

import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

public final class MainActivityCallback implements DialogListener {
    public final int kind;
    public final MainResponseHandler holder;

    public MainActivityCallback(MainResponseHandler handler, int kind) {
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
            handler.activity.requestMenuList();
            handler.activity.startActivity(new Intent(handler.activity, BasketActivity.class));
            break;
        }
    }
}
