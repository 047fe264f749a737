/*
 * Lets JavaScript in TimetableActivityWeb's page call onSwitCall with a code string and a message,
 * which are shown as an alert dialog on that activity.
 */
package app.web;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;

import kr.co.rennovel.common.activity.common.TimetableActivityWeb;

public final class TimetableWebBridge {
	public final TimetableActivityWeb activity;

	public TimetableWebBridge(TimetableActivityWeb activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void onSwitCall(String errorCodeStr, String errorMessage) {
		// Only code 999 attaches a CallbackHandler built with this bridge to the dialog. Every
		// other code shows the same alert but sets no listener here.
		int errorCode = AppUtils.parseIntSafe(errorCodeStr);
		if (errorCode == 999) {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, errorMessage);
			dialog.show();
			dialog.listener = new CallbackHandler(this, 18);
		}
		else {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, errorMessage);
			dialog.show();
		}
	}
}
