package app.handlers;

import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/**
 * Kind 0 opens the menu only on result 1. Any other kind opens SpareActivity whatever the result,
 * without refreshing the menu list.
 */
public final class MainSpareCallback implements DialogListener {
    public final int kind;
    public final MainUiHandler holder;

    public MainSpareCallback(MainUiHandler handler, int kind) {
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
            default:
            MainUiHandler handler = (MainUiHandler) obj;
            handler.target.startActivity(new Intent(handler.target, SpareActivity.class));
            break;
        }
    }
}
