/*
 * Loads and deletes the saved basket of BasketActivityTab3. A kind 0 or 1 instance is handed to
 * the queue, proceed runs the list request or the delete, and the same instance takes the reply.
 * Failures and 999 replies raise dialogs whose listener is a new instance of kind 2, 3 or 4, so OK
 * repeats the right step or returns to login. The delete confirmation from ClickDispatcher uses
 * kind 5, which reaches the default branch of onDialogResult.
 */
package app.basket.callbacks;

import android.content.Intent;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import app.dispatch.ResponseListener;
import app.event.ActivityCallback;
import app.listener.ActionListener;
import app.model.CourseGroup;
import app.model.LectureItem;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.basket.BasketActivityTab3;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * The saved basket (BasketActivityTab3). Kind 0 passes the queue for the list and takes its reply,
 * kind 1 does the same for the delete of item. Dialog kinds: 2 reconnect the list, 3 reconnect
 * the delete, 4 back to login, 5 the delete confirmation.
 */
public final class BasketTab3Callback implements ActionListener, ResponseListener, DialogListener {

    public final BasketActivityTab3 tab;
    public final LectureItem item;
    public final int kind;

    public BasketTab3Callback(BasketActivityTab3 tab, LectureItem item, int kind) {
        this.tab = tab;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void proceed() {
        if (kind == 0) {
            BasketActivityTab3.requestList(tab);
        } else {
            BasketActivityTab3.deleteLecture(tab, item);
        }
    }

    @Override
    public void retry() {
        proceed();
    }

    @Override
    public void showNetfunnelBlock() {
        ActivityCallback strings = AppConfig.strings;
        new AlertDialogBuilder(tab.activity, strings.getString("alert_title_netfunnel_block"),
                strings.getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void onResponse(TextRecord record) {
        ActivityCallback strings = AppConfig.strings;
        tab.dismissProgress();
        if (record == null) {
            if (kind == 0) {
                // Only the list request marks its loading view with state 3; a failed delete keeps
                // the list on screen.
                tab.loadingView.showState(3);
            }
            AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, strings.getString("alert_msg_07"));
            dialog.setPositiveButton(strings.getString("text_reconnect"));
            dialog.setNegativeButton(strings.getString("text_cancel"));
            // The kind for the reconnect dialog follows the failed step: 0 maps to 2, anything
            // else to 3.
            dialog.listener = new BasketTab3Callback(tab, item, kind == 0 ? 2 : 3);
            dialog.show();
        } else if (record.order == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, record.getText());
            dialog.show();
            dialog.listener = new BasketTab3Callback(tab, item, 4);
        } else if (kind == 0) {
            CourseGroup group = (CourseGroup) record;
            tab.listModel = group;
            tab.adapter.clear();
            // The adapter is emptied and refilled in the group's order, then one notify redraws
            // it. showState gets 0 when rows exist and 2 when the group is empty.
            for (int i = 0; i < group.getCount(); i++) {
                tab.adapter.add(group.getItem(i));
            }
            tab.adapter.notifyDataSetChanged();
            tab.loadingView.showState(group.getCount() > 0 ? 0 : 2);
        } else if (record.order == 200) {
            AlertDialogBuilder.create(tab, record.getText()).show();
            tab.adapter.remove(item);
            tab.adapter.notifyDataSetChanged();
            // Removing the last row, say from 1 to 0, switches the view to state 2, as an empty
            // list does.
            if (tab.adapter.getCount() == 0) {
                tab.loadingView.showState(2);
            }
        } else if (record.order == 100) {
            // The row was already gone on the server: the list is read again.
            AlertDialogBuilder.create(tab, record.getText()).show();
            BasketActivityTab3.requestList(tab);
        } else {
            AlertDialogBuilder.create(tab, record.getText()).show();
        }
    }

    @Override
    public void onDialogResult(int result) {
        if (result != 1) {
            return;
        }
        switch (kind) {
            case 2:
                BasketActivityTab3.requestList(tab);
                break;
            case 3:
                BasketActivityTab3.deleteLecture(tab, item);
                break;
            case 4: {
                Intent intent = new Intent(tab, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tab.startActivity(intent);
                tab.finish();
                break;
            }
            default:
                // Kind 5, the confirmed delete, goes through tab.startDelete rather than calling
                // deleteLecture directly.
                tab.startDelete(item);
                break;
        }
    }
}
