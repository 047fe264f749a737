/*
 * Resends a Tab2 save and interprets the server reply. proceed and retry both call saveBeldenix
 * with a null extra, and the block callback only shows a notice. onResponse mirrors the Tab1
 * handler but identifies the lecture by the lectCd and bunban strings: 200 empties both input
 * fields, 300 and 301 keep the text after the first "@" in the tab's extraData, and 118 opens
 * BeldenixMacro. Reconnect and confirm dialogs use Tab2ConfirmCallback, which reads tab, lectCd
 * and bunban back from this object.
 */
package app.beldenix.web;

import android.content.Intent;

import app.AppConfig;
import app.basket.callbacks.DatabaseHelper;
import app.core.ActivityCallback;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ResponseListener;
import app.listener.ActionListener;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

/**
 * Resends a Tab2 save and handles its response. lectCd and bunban are kept so that retries reuse
 * them.
 */
public final class BeldenixTab2Controller implements ActionListener, ResponseListener {

    public final BeldenixActivityTab2 tab;
    public final String lectCd;
    public final String bunban;

    public BeldenixTab2Controller(BeldenixActivityTab2 tab, String lectCd, String bunban) {
        this.tab = tab;
        this.lectCd = lectCd;
        this.bunban = bunban;
    }

    @Override
    public void proceed() {
        // proceed and retry are the same call; neither passes extraData, so this resend never
        // carries a 300 or 301 remainder.
        BeldenixActivityTab2.saveBeldenix(tab, lectCd, bunban, null);
    }

    @Override
    public void retry() {
        BeldenixActivityTab2.saveBeldenix(tab, lectCd, bunban, null);
    }

    @Override
    public void showNetfunnelBlock() {
        // Title and message both come from the string table; the dialog gets no listener.
        new AlertDialogBuilder(tab.activity, AppConfig.strings.getString("alert_title_netfunnel_block"), AppConfig.strings.getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void onResponse(TextRecord response) {
        tab.dismissProgress();
        // Cleared on every reply, null included, before any branch runs.
        tab.ticket = null;
        if (response == null) {
            AlertDialogBuilder dlg = AlertDialogBuilder.create(tab, AppConfig.strings.getString("alert_msg_07"));
            dlg.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
            dlg.setNegativeButton(AppConfig.strings.getString("text_cancel"));
            // Action 0: the positive button resends with a null extra.
            dlg.listener = new Tab2ConfirmCallback(this, 0);
            dlg.show();
        } else if (response.order == 999) {
            AlertDialogBuilder dlg2 = AlertDialogBuilder.create(tab, response.getText());
            dlg2.show();
            // ActivityCallback action 14 is attached after show(); this branch never reaches the
            // DatabaseHelper listener at the end.
            dlg2.listener = new ActivityCallback(this, 14);
        } else {
            AlertDialogBuilder dlg = null;
            if (response.order == 200) {
                dlg = AlertDialogBuilder.create(tab, response.getText());
                dlg.show();
                // After a 200 both fields are emptied; lectCd and bunban on this object keep the
                // values that were sent.
                tab.lectCdEdit.setText("");
                tab.lectBanEdit.setText("");
            } else if (response.order == 300) {
                String msgKey = "";
                // Example: "msg@rest" shows "msg" and stores "rest" in extraData; text without "@"
                // stores an empty extraData. An empty first part calls openReBeldenixWeb instead.
                String[] msg = response.getText().split("@", 2);
                if (msg.length > 0) {
                    msgKey = msg[0];
                    tab.extraData = msg.length > 1 ? msg[1] : "";
                }
                if ("".equals(msgKey)) {
                    tab.openReBeldenixWeb(lectCd, bunban);
                } else {
                    dlg = AlertDialogBuilder.create(tab, msgKey);
                    dlg.show();
                }
            } else if (response.order == 301) {
                String msg = "";
                String[] msgs = response.getText().split("@", 2);
                if (msgs.length > 0) {
                    msg = msgs[0];
                    // Unlike 300, the confirm dialog is shown even when the first part is empty.
                    tab.extraData = msgs.length > 1 ? msgs[1] : "";
                }
                AlertDialogBuilder dlg2 = AlertDialogBuilder.create(tab, msg);
                dlg2.setPositiveButton(AppConfig.strings.getString("text_ok"));
                dlg2.setNegativeButton(AppConfig.strings.getString("text_cancel"));
                // Action 1 resends with extraData.
                dlg2.listener = new Tab2ConfirmCallback(this, 1);
                dlg2.show();
            } else if (response.order == 118) {
                // Held until BeldenixMacro, started with request code 1, returns.
                tab.pendingTicket = response.getText();
                Intent intent = new Intent(tab.activity, BeldenixMacro.class);
                tab.startActivityForResult(intent, 1);
            } else {
                dlg = AlertDialogBuilder.create(tab, response.getText());
                dlg.show();
            }
            if (dlg != null) {
                // Only dialogs from 200, non-empty 300 and unlisted codes reach here; action 5
                // tells them apart from the Tab1 handler's 4.
                dlg.listener = new DatabaseHelper(this, response, 5);
            }
        }
    }
}
