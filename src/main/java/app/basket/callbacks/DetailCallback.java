/*
 * Handles the reply to a save from BasketActivityTab1Detail and turns it into dialogs or follow-up
 * steps. onResponse closes the progress and clears the ticket, then branches on the reply's order
 * code. Its dialogs hand the user's answer to DialogResultListener, SaveMessageListener or
 * CallbackHandler. retry and proceed send the same save again with the stored lectCd, bunban and
 * extra.
 */
package app.basket.callbacks;

import android.content.Intent;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ResponseListener;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.listener.ActionListener;
import app.model.TextRecord;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class DetailCallback implements ActionListener, ResponseListener {

    public final BasketActivityTab1Detail detail;
    /**
     * Never reassigned, so every resend uses the first save's arguments.
     */
    public final String lectCd;
    public final String bunban;
    public final String extra;

    public DetailCallback(BasketActivityTab1Detail detail, String lectCd, String bunban, String extra) {
        this.detail = detail;
        this.lectCd = lectCd;
        this.bunban = bunban;
        this.extra = extra;
    }

    @Override
    public void retry() {
        BasketActivityTab1Detail.saveBeldenix(detail, lectCd, bunban, extra);
    }

    @Override
    public void onResponse(TextRecord record) {
        detail.dismissProgress();
        // A ticket goes with one save only.
        detail.ticket = null;

        // With no reply, shows a reconnect or cancel dialog; DialogResultListener action 0 either
        // resends or closes the screen.
        if (record == null) {
            ActivityCallback strings = AppConfig.strings;
            AlertDialogBuilder dialog = AlertDialogBuilder.create(detail, strings.getString("alert_msg_07"));
            dialog.setPositiveButton(strings.getString("text_reconnect"));
            dialog.setNegativeButton(strings.getString("text_cancel"));
            dialog.listener = new DialogResultListener(this, 0);
            dialog.show();
        } else {
            int code = record.order;
            // 999 shows the server text, with a CallbackHandler built with mode 8 as its listener.
            if (code == 999) {
                AlertDialogBuilder dialog = AlertDialogBuilder.create(detail, record.getText());
                dialog.show();
                dialog.listener = new CallbackHandler(this, 8);
            } else {
                AlertDialogBuilder dialog = null;
                if (code == 300) {
                    String message = "";
                    // Splits only at the first @, so "Full@ABC@D" gives message "Full" and extra
                    // "ABC@D". With no @, extra becomes empty. split always returns at least one
                    // element, so the check below always passes.
                    String[] parts = record.getText().split("@", 2);
                    if (parts.length > 0) {
                        message = parts[0];
                        detail.extra = parts.length > 1 ? parts[1] : "";
                    }
                    // An empty message, as with "@ABC", skips the dialog and opens the re-Beldenix
                    // web page.
                    if ("".equals(message)) {
                        detail.openReBeldenixWeb(lectCd, bunban);
                    } else {
                        dialog = AlertDialogBuilder.create(detail, message);
                        dialog.show();
                    }
                } else if (code == 301) {
                    String message = "";
                    String[] parts = record.getText().split("@", 2);
                    if (parts.length > 0) {
                        message = parts[0];
                        detail.extra = parts.length > 1 ? parts[1] : "";
                    }
                    // the confirm dialog keeps its own listener
                    AlertDialogBuilder confirmDialog = AlertDialogBuilder.create(detail, message);
                    ActivityCallback strings = AppConfig.strings;
                    confirmDialog.setPositiveButton(strings.getString("text_ok"));
                    confirmDialog.setNegativeButton(strings.getString("text_cancel"));
                    confirmDialog.listener = new DialogResultListener(this, 1);
                    confirmDialog.show();
                } else if (code == 118) {
                    // Held until BeldenixMacro, started with request code 1, answers.
                    detail.pendingTicket = record.getText();
                    detail.startActivityForResult(new Intent(detail.activity, BeldenixMacro.class), 1);
                } else {
                    dialog = AlertDialogBuilder.create(detail, record.getText());
                    dialog.show();
                }
                // Only code 300 with a message and unmatched codes get a SaveMessageListener here;
                // 301 and 118 leave dialog null.
                if (dialog != null) {
                    dialog.listener = new SaveMessageListener(this, record, 0);
                }
            }
        }
    }

    @Override
    public void showNetfunnelBlock() {
        // Shows a title and a message with no listener or buttons set.
        ActivityCallback strings = AppConfig.strings;
        String title = strings.getString("alert_title_netfunnel_block");
        String message = strings.getString("alert_msg_netfunnel_block");
        AlertDialogBuilder dialog = new AlertDialogBuilder(
                this.detail.activity, title, message);
        dialog.show();
    }

    /**
     * Resends the save with the original arguments, as retry does.
     */
    @Override
    public void proceed() {
        BasketActivityTab1Detail.saveBeldenix(detail, lectCd, bunban, extra);
    }
}
