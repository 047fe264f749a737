/*
 * Lets JavaScript in CoreActivityTab2Web's page call onSwitCall with a code string and a message,
 * which are shown as an alert dialog on that activity.
 */
package app.core;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;

import kr.co.rennovel.common.activity.core.CoreActivityTab2Web;

public final class Tab2WebBridge {
	public final CoreActivityTab2Web web;

	public Tab2WebBridge(CoreActivityTab2Web web) {
		this.web = web;
	}

	@JavascriptInterface
	public void onSwitCall(String errorCodeStr, String errorMessage) {
		// Only code 999 attaches a CallbackHandler built with this bridge to the dialog. Any other
		// code shows the message with no listener set here.
		int errorCode = AppUtils.parseIntSafe(errorCodeStr);
		if (errorCode == 999) {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
			dialog.listener = new CallbackHandler(this, 27);
		}
		else {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
		}
	}
}
