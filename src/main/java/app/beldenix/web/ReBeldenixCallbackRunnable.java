/*
 * Holds the re-save web activity and an action so one of two page functions can be called later as
 * a Runnable; loadUrl with a javascript: URL runs that function in the loaded page.
 */
package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityReBeldenixWeb;

/**
 * Runs the WebView's JavaScript save callback (action 0) or cancel callback.
 */
public final class ReBeldenixCallbackRunnable implements Runnable {

	public final int action;
	public final BeldenixActivityReBeldenixWeb web;
	
	public ReBeldenixCallbackRunnable(BeldenixActivityReBeldenixWeb web, int action) {
		this.action = action;
		this.web = web;
	}
	@Override
	public final void run() {
		switch(action) {
			case 0: web.webView.loadUrl("javascript:callBackSaveFunction()");
				break;
			default: web.webView.loadUrl("javascript:callBackCancelFunction()");
				break;
		}
	}
}
