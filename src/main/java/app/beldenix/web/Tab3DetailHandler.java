/*
 * Holds one lecture's code, section and extra, and resends them through
 * BeldenixActivityTab3Detail.saveLecture from proceed, retry or a dialog callback. onResponse
 * first hides the progress indicator and clears the activity's ticket. It then acts on the reply
 * order: a reconnect prompt when there is no reply, a message with an ActivityCallback for 999,
 * the web page or a message for 300, a confirm prompt for 301, the macro check screen for 118, and
 * a plain message otherwise. Orders 300 and 301 also store the text after "@" in the activity's
 * extraData, which the 301 confirm path appends when it resends.
 */
package app.beldenix.web;

import android.content.Intent;

import app.basket.callbacks.DatabaseHelper;
import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.core.ActivityCallback;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import app.listener.ActionListener;
import app.model.TextRecord;
import app.dispatch.ResponseListener;

/**
 * Handles the server reply to a save request for one lecture. Both retry paths resend the same
 * lecture code, section and extra.
 */
public final class Tab3DetailHandler implements ActionListener, ResponseListener {

    @Override
    public void showNetfunnelBlock() {
        // Builds a titled dialog from the block title and message strings and attaches no
        // listener, so nothing is resent from here.
        new AlertDialogBuilder(this.detail.activity, AppConfig.strings.getString("alert_title_netfunnel_block"), AppConfig.strings.getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void proceed() {
        // This sends the stored extra only, without any extraData a 301 reply may have set.
        BeldenixActivityTab3Detail.saveLecture(this.detail, this.lectCd, this.bunban, this.extra);
    }

    @Override
    public void onResponse(TextRecord record) {
        this.detail.dismissProgress();
        final BeldenixActivityTab3Detail beldenixActivityTab3Detail = this.detail;
        // The ticket is cleared on every reply, including a missing one, before any branch runs.
        beldenixActivityTab3Detail.ticket = null;
        // only the dialogs kept here get the record listener at the end
        AlertDialogBuilder alertDialogBuilder = null;
        if (record == null) {
            final AlertDialogBuilder reconnectDialog = AlertDialogBuilder.create(this.detail, AppConfig.strings.getString("alert_msg_07"));
            reconnectDialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
            reconnectDialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
            // On result 1, mode 0 resends with the original extra.
            reconnectDialog.listener = new Tab3DetailDialogCallback(this, 0);
            reconnectDialog.show();
        }
        else if (record.order == 999) {
            final AlertDialogBuilder errorDialog = AlertDialogBuilder.create(this.detail, record.getText());
            errorDialog.show();
            // Here alertDialogBuilder stays null, so the record listener at the end does not
            // replace this ActivityCallback.
            errorDialog.listener = new ActivityCallback(this, 20);
        }
        else if (record.order == 300) {
            // the text is "message@extra"; an empty message opens the web page directly
            final String[] split = record.getText().split("@", 2);
            // For example, "Closed@A1" shows "Closed" and stores "A1" as extraData. A text without
            // "@" stores an empty extraData.
            String s = "";
            if (split.length > 0) {
                s = split[0];
                // extraData is overwritten on each 300 reply, so a value left over from an earlier
                // reply does not carry over.
                this.detail.extraData = split.length > 1 ? split[1] : "";
            }
            if ("".equals(s)) {
                // For example, "@A1" stores "A1" and opens the page. No dialog is kept in this
                // case, so no record listener is attached.
                this.detail.openReBeldenixWeb(this.lectCd, this.bunban);
            }
            else {
                alertDialogBuilder = AlertDialogBuilder.create(this.detail, s);
                alertDialogBuilder.show();
            }
        }
        else if (record.order == 301) {
            // This is the same split as for order 300. For example, "Apply anyway?@X" asks "Apply
            // anyway?" and stores "X", which the mode 1 callback appends to the extra if the user
            // confirms.
            final String[] split2 = record.getText().split("@", 2);
            String s2 = "";
            if (split2.length > 0) {
                s2 = split2[0];
                this.detail.extraData = split2.length > 1 ? split2[1] : "";
            }
            final AlertDialogBuilder confirmDialog = AlertDialogBuilder.create(this.detail, s2);
            confirmDialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
            confirmDialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
            confirmDialog.listener = new Tab3DetailDialogCallback(this, 1);
            confirmDialog.show();
        }
        else if (record.order == 118) {
            // 118 opens the macro check screen
            this.detail.pendingTicket = record.getText();
            this.detail.startActivityForResult(new Intent(this.detail.activity, BeldenixMacro.class), 1);
        }
        else {
            alertDialogBuilder = AlertDialogBuilder.create(this.detail, record.getText());
            alertDialogBuilder.show();
        }
        // Only the 300 message dialog and the fallback dialog are non-null here. Each gets a
        // DatabaseHelper built from this handler, the record and mode 6.
        if (alertDialogBuilder != null) {
            alertDialogBuilder.listener = new DatabaseHelper(this, record, 6);
        }
    }

    public final String bunban;
    public final BeldenixActivityTab3Detail detail;

    @Override
    public void retry() {
        BeldenixActivityTab3Detail.saveLecture(this.detail, this.lectCd, this.bunban, this.extra);
    }

    /**
     * This value may be null; the mode 1 dialog callback treats null as empty when it appends
     * extraData.
     */
    public final String extra;
    public final String lectCd;

    public Tab3DetailHandler(final BeldenixActivityTab3Detail detail, final String lectCd, final String bunban, final String extra) {
        this.detail = detail;
        this.lectCd = lectCd;
        this.bunban = bunban;
        this.extra = extra;
    }
}
