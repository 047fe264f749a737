/*
 * Drives one save of a course code and section from BasketActivityTab2 through three roles. As an
 * ActionListener it starts the save once the queue lets it through, as a ResponseListener it turns
 * the server reply into dialogs or a follow-up, and as a DialogListener it acts on the OK of a
 * dialog it raised. Each dialog gets a fresh instance with the same lectCd and bunban but a new
 * kind, so onDialogResult knows which question was answered. The activity fields ticket, extra,
 * pendingTicket and saveExtra carry state between these steps.
 */
package app.basket.callbacks;

import android.content.Intent;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import app.dispatch.ResponseListener;
import app.event.ActivityCallback;
import app.listener.ActionListener;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.basket.BasketActivityTab2;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * A save from the enter-a-code tab (BasketActivityTab2). Kind 0 passes the queue and takes the
 * reply, as DetailCallback does for the detail rows. Dialog kinds: 1 reconnect, 2 the 301
 * confirmation (saves again with the extra), 3 back to login.
 */
public final class BasketTab2Callback implements ActionListener, ResponseListener, DialogListener {

    public final BasketActivityTab2 tab;
    public final String lectCd;
    public final String bunban;
    public final int kind;

    public BasketTab2Callback(BasketActivityTab2 tab, String lectCd, String bunban, int kind) {
        this.tab = tab;
        this.lectCd = lectCd;
        this.bunban = bunban;
        this.kind = kind;
    }

    /**
     * proceed and retry do the same thing: a plain save with no extra. The 301 extra is added only
     * from onDialogResult.
     */
    @Override
    public void proceed() {
        BasketActivityTab2.saveBeldenix(tab, lectCd, bunban, null);
    }

    @Override
    public void retry() {
        BasketActivityTab2.saveBeldenix(tab, lectCd, bunban, null);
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
        // The progress dialog is closed first, so every branch below, the null one included,
        // leaves no progress dialog behind.
        tab.dismissProgress();
        // A ticket goes with one save only.
        tab.ticket = null;
        // A null record is taken as a failed call, and the reconnect dialog's OK saves again with
        // tab.saveExtra.
        if (record == null) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, strings.getString("alert_msg_07"));
            dialog.setPositiveButton(strings.getString("text_reconnect"));
            dialog.setNegativeButton(strings.getString("text_cancel"));
            dialog.listener = new BasketTab2Callback(tab, lectCd, bunban, 1);
            dialog.show();
        } else if (record.order == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, record.getText());
            dialog.show();
            dialog.listener = new BasketTab2Callback(tab, lectCd, bunban, 3);
        } else if (record.order == 200) {
            AlertDialogBuilder.create(tab, record.getText()).show();
            // On 200 both input fields are emptied for the next code.
            tab.lectCdEdit.setText("");
            tab.lectBanEdit.setText("");
        } else if (record.order == 300 || record.order == 301) {
            // "message@extra": the extra is kept for the next save.
            String message = "";
            // Limit 2 splits at the first @ only: "Closed@A1@B" gives message "Closed" and extra
            // "A1@B", and text without @ leaves the extra empty.
            String[] parts = record.getText().split("@", 2);
            if (parts.length > 0) {
                message = parts[0];
                tab.extra = parts.length > 1 ? parts[1] : "";
            }
            if (record.order == 301) {
                AlertDialogBuilder confirm = AlertDialogBuilder.create(tab, message);
                confirm.setPositiveButton(strings.getString("text_ok"));
                confirm.setNegativeButton(strings.getString("text_cancel"));
                confirm.listener = new BasketTab2Callback(tab, lectCd, bunban, 2);
                confirm.show();
            } else if ("".equals(message)) {
                tab.openReBeldenixWeb(lectCd, bunban);
            } else {
                AlertDialogBuilder.create(tab, message).show();
            }
        } else if (record.order == 118) {
            // Held until BeldenixMacro, started with request code 1, answers.
            tab.pendingTicket = record.getText();
            tab.startActivityForResult(new Intent(tab.activity, BeldenixMacro.class), 1);
        } else {
            AlertDialogBuilder.create(tab, record.getText()).show();
        }
    }

    @Override
    public void onDialogResult(int result) {
        // Only result 1 acts; any other result just lets the dialog close.
        if (result != 1) {
            return;
        }
        // Kind 1 repeats the failed save with tab.saveExtra, and kind 2 confirms the 301 reply
        // with the extra kept in onResponse.
        if (kind == 1) {
            BasketActivityTab2.saveBeldenix(tab, lectCd, bunban, tab.saveExtra);
        } else if (kind == 2) {
            BasketActivityTab2.saveBeldenix(tab, lectCd, bunban, tab.extra);
        } else {
            // Kind 3, raised on a 999 reply, clears the task down to LoginActivity and closes this
            // tab.
            Intent intent = new Intent(tab, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            tab.startActivity(intent);
            tab.finish();
        }
    }
}
