/*
 * Reacts to the server's reply to a Tab1 save. Every reply first dismisses the tab's progress and
 * clears its ticket, then response.order picks the branch: null offers a reconnect, 999 and
 * unlisted codes show the text, 200 updates the list or the row's buttons according to message,
 * 300 and 301 split the text at the first "@" and keep the rest in the tab's extra, and 118 opens
 * BeldenixMacro. The five fields hold the save's arguments so ReconnectCallbackListener can send
 * the same save again.
 */
package app.beldenix.web;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.AppConfig;
import app.basket.callbacks.DatabaseHelper;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ResponseListener;
import app.handlers.MultiActionCallback;
import app.model.LectureItem;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.skku.R;

/**
 * Handles the beldenix response from the server
 */
public final class BeldenixResponseHandler implements ResponseListener {
	
	/**
	 * Set once by the constructor and read by ReconnectCallbackListener when it resends.
	 */
	public final LectureItem item;
	public final String bunban;
	public final String extra;
	/**
	 * On a 200 reply, "R" removes item from the adapter and "D" restyles and retags the two row
	 * buttons; any other value only shows the dialog.
	 */
	public final String message;
	public final BeldenixActivityTab1 tab;

	public BeldenixResponseHandler(BeldenixActivityTab1 tab, LectureItem item, String bunban, String extra, String message) {
		this.tab = tab;
		this.item = item;
		this.bunban = bunban;
		this.extra = extra;
		this.message = message;
	}

	@Override
	public final void onResponse(final TextRecord response) {
		BeldenixActivityTab1 t = tab;
		AlertDialogBuilder dlg;
		t.dismissProgress();
		t.ticket = null;
		if(response == null) {
			dlg = AlertDialogBuilder.create(t, AppConfig.strings.getString("alert_msg_07"));
			dlg.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
			dlg.setNegativeButton(AppConfig.strings.getString("text_cancel"));
			// Action 0 makes the positive button repeat exactly this save.
			dlg.listener = new ReconnectCallbackListener(this, 0);
			dlg.show();
		}
		else if(response.order == 999) {
			dlg = AlertDialogBuilder.create(t, response.getText());
			dlg.show();
			dlg.listener = new MultiActionCallback(this, 7);
			return;
		}
		else {
			dlg = null;
			LectureItem item0 = item;
			// dlg stays null for 301, 118 and a 300 whose first part is empty, so those get no
			// DatabaseHelper listener below.
			if(response.order == 200) {
				dlg = AlertDialogBuilder.create(t, response.getText());
				dlg.show();
				String message0 = BeldenixResponseHandler.this.message;
				if("R".equals(message0)) {
					t.adapter.remove(item0);
					t.adapter.notifyDataSetChanged();
					t.updateTitle();
				}
				else if("D".equals(message0)) {
					View parent = (RelativeLayout) t.contentView.getParent();
					String gbn = (String)t.contentView.getTag(R.string.tag_gbn);
					try {
						// Each button has its own try, so a failure on the first still restyles
						// the second and reaches updateTitle; the tags move to "3" and "4".
						AppUtils.applyButtonStyle((Button)(parent.findViewById(R.id.button)), AppConfig.prefs.getText("btn_sg_bk_save_1_disable"));
						parent.findViewById(R.id.button).setTag(R.string.tag_gbn, "3");
					}
					catch(Exception ex) {
						ex.getMessage();
					}
					try {
						AppUtils.applyButtonStyle((Button)(parent.findViewById(R.id.button2)), AppConfig.prefs.getText("btn_sg_bk_save_2_disable"));
						parent.findViewById(R.id.button2).setTag(R.string.tag_gbn, "4");
					}
					catch(Exception ex) {
						ex.getMessage();
					}
					t.updateTitle();
				}
			}
			else if(response.order == 300) {
				String var;
				// Example: "msg@a@b" shows "msg" and stores "a@b" as extra; text without "@" stores
				// an empty extra. An empty first part calls openReBeldenix.
				String[] msg = response.getText().split("@", 2);
				if(msg.length > 0) {
					var = msg[0];
					t.extra = msg.length > 1 ? msg[1] : "";
				} else {
					var = "";
				}
				if (!"".equals(var)) {
					dlg = AlertDialogBuilder.create(t, var);
					dlg.show();
				} else {
					t.openReBeldenix(item0, bunban);
				}
			}
			else if (response.order == 301) {
				String msg = "";
				String[] msgs = response.getText().split("@", 2);
				if (msgs.length > 0) {
					msg = msgs[0];
					t.extra = msgs.length > 1 ? msgs[1] : "";
				}
				AlertDialogBuilder confirm = AlertDialogBuilder.create(t, msg);
				confirm.setPositiveButton(AppConfig.strings.getString("text_ok"));
				confirm.setNegativeButton(AppConfig.strings.getString("text_cancel"));
				// Action 1 sends the original extra followed by the tab extra just stored, e.g.
				// extra "a" and text "Ok?@b" save with "ab".
				confirm.listener = new ReconnectCallbackListener(this, 1);
				confirm.show();
			}
			else if (response.order == 118) {
				// The text is held as pendingTicket while BeldenixMacro runs under request code 1.
				t.pendingTicket = response.getText();
				Intent intent = new Intent(t.activity, BeldenixMacro.class);
				t.startActivityForResult(intent, 1);
			} else {
				dlg = AlertDialogBuilder.create(t, response.getText());
				dlg.show();
			}
			if (dlg != null) {
				// Attached after show(), passing this handler, the response and action 4.
				dlg.listener = new DatabaseHelper(this, response, 4);
			}
		}
	}
}
