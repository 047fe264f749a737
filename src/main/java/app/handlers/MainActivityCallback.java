package app.handlers;

import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/**
 * Kind 0 opens the menu only when the dialog returns 1; any other kind ignores the result.
 */
public final class MainActivityCallback implements DialogListener {
    public final int kind;
    public final MainUiHandler holder;

    public MainActivityCallback(MainUiHandler handler, int kind) {
        this.kind = kind;
        this.holder = handler;
    }

    
    @Override
    public final void onDialogResult(int result) {
        int i = kind;
        Object obj = holder;
        switch (i) {
            case 0:
            if (1 == result) {
                MainUiHandler handler = (MainUiHandler) obj;
                MainActivity.openMenu(handler.target, handler.extra);
            }
            break;
            // The menu list is re-requested before the basket screen starts.
            default:
            MainUiHandler handler = (MainUiHandler) obj;
            MainActivity instance = MainActivity.m_instance;
            handler.target.requestMenuList();
            handler.target.startActivity(new Intent(handler.target, BasketActivity.class));
            break;
        }
    }
}
