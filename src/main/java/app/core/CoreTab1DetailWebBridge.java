/*
 * Exposes onSwitCall to JavaScript in CoreActivityTab1DetailWeb's page, turning a reported code
 * string and message into an alert dialog on that activity.
 */
package app.core;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.ActivityCallback;

import kr.co.rennovel.common.activity.core.CoreActivityTab1DetailWeb;

public final class CoreTab1DetailWebBridge {
	public final CoreActivityTab1DetailWeb web;

	public CoreTab1DetailWebBridge(CoreActivityTab1DetailWeb web) {
		this.web = web;
	}

	@JavascriptInterface
	public void onSwitCall(String errorCodeStr, String errorMessage) {
		// Only code 999 gives the dialog an ActivityCallback built with this bridge. Every other
		// code just shows the message with no listener set here.
		int errorCode = AppUtils.parseIntSafe(errorCodeStr);
		if (errorCode == 999) {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
			dialog.listener = new ActivityCallback(this, 16);
		}
		else {
			AlertDialogBuilder dialog = AlertDialogBuilder.create(web, errorMessage);
			dialog.show();
		}
	}
}
