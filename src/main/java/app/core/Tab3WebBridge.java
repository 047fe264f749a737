/*
 * Lets JavaScript in CoreActivityTab3Web's page call onSwitCall with a code string and a message,
 * which are shown as an alert dialog on that activity.
 */
package app.core;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.ActivityCallback;

import kr.co.rennovel.common.activity.core.CoreActivityTab3Web;

public final class Tab3WebBridge {
	public final CoreActivityTab3Web web;

	public Tab3WebBridge(CoreActivityTab3Web web) {
		this.web = web;
	}

	@JavascriptInterface
	public void onSwitCall(String errorCodeStr, String errorMessage) {
		// Only code 999 attaches an ActivityCallback built with this bridge to the dialog. Any
		// other code only shows the message.
		int errorCode = AppUtils.parseIntSafe(errorCodeStr);
		if (errorCode == 999) {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
			dialog.listener = new ActivityCallback(this, 23);
		}
		else {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
		}
	}
}
