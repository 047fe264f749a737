/*
 * Receives status calls from JavaScript in the CoreActivityTab4Web page and turns them into
 * dialogs. A 999 status shows the message and, through ActivityCallback kind 2, sends the user to
 * the login screen; any other status only shows the message.
 */
package app.core;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;

import kr.co.rennovel.common.activity.core.CoreActivityTab4Web;

public final class CoreWebBridge {
	public final CoreActivityTab4Web web;

	public CoreWebBridge(CoreActivityTab4Web web) {
		this.web = web;
	}

	@JavascriptInterface
	public void onSwitCall(final String status, final String message) {
		int code = AppUtils.parseIntSafe(status);
		final CoreActivityTab4Web web4 = this.web;
		if (code == 999) {
			final AlertDialogBuilder dialog = AlertDialogBuilder.create(web4, message);

			dialog.show();
			dialog.listener = new ActivityCallback(this, 2);
		} else {
			AlertDialogBuilder.create(web4, message).show();
		}
	}
}
