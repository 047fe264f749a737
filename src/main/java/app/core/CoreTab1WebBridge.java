/*
 * Lets JavaScript in CoreActivityTab1's web page call onSwitCall with a code string and a message,
 * which are shown as an alert dialog on the tab.
 */
package app.core;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;

import kr.co.rennovel.common.activity.core.CoreActivityTab1;

public final class CoreTab1WebBridge {
	public final CoreActivityTab1 tab;

	public CoreTab1WebBridge(CoreActivityTab1 tab) {
		this.tab = tab;
	}

	@JavascriptInterface
	public void onSwitCall(String errorCodeStr, String errorMessage) {
		// Only code 999 attaches a CallbackHandler built with this bridge to the dialog. Other
		// codes show the message and set no listener here.
		int errorCode = AppUtils.parseIntSafe(errorCodeStr);
		if (errorCode == 999) {
				AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, errorMessage);
				dialog.show();
				dialog.listener = new CallbackHandler(this, 20);
		}
		else {
				AlertDialogBuilder dialog = AlertDialogBuilder.create(tab, errorMessage);
				dialog.show();
		}
	}
}
