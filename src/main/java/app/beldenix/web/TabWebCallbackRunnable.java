/*
 * Wraps a call into the Tab1 web page as a Runnable so it can be posted and run later.
 */
package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1Web;

/**
 * Runs the WebView's JavaScript save callback (action 0) or cancel callback.
 */
public final class TabWebCallbackRunnable implements Runnable {

	public final int action;
	public final BeldenixActivityTab1Web web;
	
	public TabWebCallbackRunnable(BeldenixActivityTab1Web web, int action) {
		this.action = action;
		this.web = web;
	}
	@Override
	public final void run() {
		switch(action) {
			case 0: web.webView.loadUrl("javascript:callBackSaveFunction()");
				break;
			// Any action other than 0 calls the cancel function.
			default: web.webView.loadUrl("javascript:callBackCancelFunction()");
				break;
		}
	}
}
