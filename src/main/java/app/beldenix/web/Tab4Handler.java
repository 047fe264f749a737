/*
 * Handles the reply to a delete request for one lecture item and can send the request again:
 * proceed and retry both call BeldenixActivityTab4.deleteLecture with the same item and key.
 * onResponse hides the progress indicator, then either shows a reconnect prompt for no reply or an
 * ActivityCallback dialog for 999 and returns. Every other reply shows its text and then changes
 * the screen by order: 200 removes the item and 100 recreates the screen.
 */
package app.beldenix.web;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.handlers.MultiActionCallback;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import app.listener.ActionListener;
import app.model.LectureItem;
import app.model.TextRecord;
import app.dispatch.ResponseListener;

public final class Tab4Handler implements ActionListener, ResponseListener {
    @Override
    public void showNetfunnelBlock() {
        // Uses the activity's own context and the block title and message strings, and attaches no
        // listener.
        new AlertDialogBuilder(this.tab.activity, AppConfig.strings.getString("alert_title_netfunnel_block"), AppConfig.strings.getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void proceed() {
        // The request is sent with the same item and key as the first one.
        BeldenixActivityTab4.deleteLecture(this.tab, this.item, this.key);
    }

    public final LectureItem item;

    public final BeldenixActivityTab4 tab;

    @Override
    public void retry() {
        BeldenixActivityTab4.deleteLecture(this.tab, this.item, this.key);
    }

    /**
     * Sent unchanged with each resend.
     */
    public final String key;

    @Override
    public void onResponse(TextRecord record) {
        this.tab.dismissProgress();
        AlertDialogBuilder alertDialogBuilder;
        if (record == null) {
            alertDialogBuilder = AlertDialogBuilder.create(this.tab, AppConfig.strings.getString("alert_msg_07"));
            alertDialogBuilder.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
            alertDialogBuilder.setNegativeButton(AppConfig.strings.getString("text_cancel"));
            // This MultiActionCallback, built with this handler and mode 15, acts on the reconnect
            // or cancel choice.
            alertDialogBuilder.listener = new MultiActionCallback(this, 15);
            alertDialogBuilder.show();
            return;
        }
        if (record.order == 999) {
            alertDialogBuilder = AlertDialogBuilder.create(this.tab, record.getText());
            alertDialogBuilder.show();
            // Returning here keeps the 999 reply from reaching the list updates below.
            alertDialogBuilder.listener = new ActivityCallback(this, 26);
            return;
        }
        alertDialogBuilder = AlertDialogBuilder.create(this.tab, record.getText());
        alertDialogBuilder.show();
        // The message is shown before any list change, for every order, including orders that
        // change nothing.
        final int order = record.order;
        if (order == 200) {
            // 200: the lecture was removed, so drop it from the list
            this.tab.adapter.remove(this.item);
            this.tab.adapter.notifyDataSetChanged();
            // Called after the removal, so it sees the list without the item.
            this.tab.updateCreditTitle();
        }
        else if (order == 100) {
            // Order 100 reruns onCreate with a null state, rebuilding the screen rather than
            // editing the list. Other orders leave the list as it is.
            this.tab.onCreate(null);
        }
    }

    public Tab4Handler(final BeldenixActivityTab4 tab, final LectureItem item, final String key) {
        this.tab = tab;
        this.item = item;
        this.key = key;
    }
}
