/*
 * Keeps navigation for PlanActivity inside its WebView, except for URLs containing the activity's
 * callBrowserName, which are handed to another app through an ACTION_VIEW intent. Page start and
 * page finish show and dismiss the activity's progress indicator.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.rennovel.common.activity.common.PlanActivity;

public final class PlanWebViewClient extends WebViewClient {

	public final PlanActivity planActivity;

	public PlanWebViewClient(PlanActivity activity) {
		planActivity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// URLs marked for the external browser leave the WebView
		if (url.contains(planActivity.callBrowserName)) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(viewIntent);
		} else {
			view.loadUrl(url);
		}

		// Returning true tells the WebView the URL was handled here. For in-app links, the
		// explicit loadUrl above is therefore what actually performs the load.
		return true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		planActivity.showProgress();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		planActivity.dismissProgress();
	}
}
