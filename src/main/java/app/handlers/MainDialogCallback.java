/*
 * Reacts to dialogs that MainResponseHandler shows for its CoreActivity request, reading the
 * activity and searchId from that owner. Button value 1 is the positive code that
 * DialogSelectListener passes on.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/**
 * Kind 0 reopens menu handler.searchId on the positive button. Other kinds ignore the button, refresh
 * the menu list and open CoreActivity.
 */
public final class MainDialogCallback implements DialogListener {

    public MainDialogCallback(MainResponseHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDialogResult(int which) {
        MainResponseHandler handler = owner;
        switch (kind) {
            case 0:
                if (1 == which) {
                    MainActivity.openMenu(handler.activity, handler.searchId);
                }
                break;

            default:
                // The menu list is requested before CoreActivity starts, the same order
                // MainResponseHandler uses on a direct 200 reply.
                handler.activity.requestMenuList();

                Context context = handler.activity;
                Intent intent = new Intent(context, CoreActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    public final int kind;

    public final MainResponseHandler owner;
}
